/*
 * The table is sized by the array that ArrayFactory.values(10) returns; entry 5 holds 1, entry 6 holds 2, and
 * every other entry stays 0.
 */
package dev.prilaria.tv.content.youtube;

/** Maps enum ordinals to switch case labels. */
public abstract class AltEnumMap {
    public static final int[] mapping;

    static {
        int[] array = new int[enums.ArrayFactory.values(10).length];
        try {
            array[5] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            array[6] = 2;
        } catch (NoSuchFieldError e) {}
        mapping = array;
    }
}
