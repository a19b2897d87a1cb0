/*
 * Switch lookup table indexed by enum ordinal: ordinal 5 maps to case 1 and ordinal 6 to case 2,
 * and every other slot stays 0.
 */
package dev.prilaria.tv.content.youtube;

import enums.ArrayFactory;

/** Switch mapping over the ordinals of a ten-entry enum. */
public abstract class PlaybackStateMap
{
    public static final int[] MAP;
    static {
        int[] tbl = new int[ArrayFactory.values(10).length];
        try { tbl[5] = 1; } catch (NoSuchFieldError ignored) {}
        try { tbl[6] = 2; } catch (NoSuchFieldError ignored) {}
        MAP = tbl;
    }
}
