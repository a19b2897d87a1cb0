/*
 * Builds a switch lookup table indexed by enum ordinal and sized from ArrayFactory.values(10).
 */
package dev.prilaria.tv.content.youtube;

import enums.ArrayFactory;

/** Switch mapping over the ordinals of a ten-entry enum. */
public abstract class StatusCodeMap
{
    public static final int[] STATUS_MAP;

    static {
        int[] a = new int[ArrayFactory.values(10).length];
        // Ordinals 5 to 8 get cases 1 to 4, ordinal 2 gets 5 and ordinal 0 gets 6; every other
        // slot keeps 0.
        try { a[5] = 1; } catch (NoSuchFieldError ignored) {}
        try { a[6] = 2; } catch (NoSuchFieldError ignored) {}
        try { a[7] = 3; } catch (NoSuchFieldError ignored) {}
        try { a[8] = 4; } catch (NoSuchFieldError ignored) {}
        try { a[2] = 5; } catch (NoSuchFieldError ignored) {}
        try { a[0] = 6; } catch (NoSuchFieldError ignored) {}
        STATUS_MAP = a;
    }
}
