/*
 * Switch lookup table indexed by enum ordinal: ordinal 0 maps to case 1 and ordinal 2 to case 2,
 * and all other slots stay 0.
 */
package dev.prilaria.tv.content.youtube;

import enums.ArrayFactory;

/** Switch mapping over the ordinals of a ten-entry enum. */
public abstract class ResultCodeMap
{
    public static final int[] MAP;

    static {
        int[] a = new int[ArrayFactory.values(10).length];
        try { a[0] = 1; } catch (NoSuchFieldError ignored) {}
        try { a[2] = 2; } catch (NoSuchFieldError ignored) {}
        MAP = a;
    }
}
