/*
 * Builds a table from ErrorKind ordinals to case numbers, where ordinal 0 maps to 1 and every
 * other ordinal stays 0. It fills a second table, sized to LoadState2, in the same way.
 */
package dev.prilaria.tv.browse;

import dev.prilaria.tv.content.LoadState2;
import dev.prilaria.tv.content.ErrorKind;

public abstract class LoadStateSwitchMap
{
    public static final int[] $SwitchMap$dev$prilaria$tv$content$ErrorKind;

    static {
        final int[] errorMap = new int[ErrorKind.values().length];
        // Wrapping each store in its own try means a NoSuchFieldError skips only that one entry.
        try {
            errorMap[0] = 1;
        }
        catch (final NoSuchFieldError noSuchFieldError) {}
        $SwitchMap$dev$prilaria$tv$content$ErrorKind = errorMap;
        final int[] stateMap = new int[LoadState2.values().length];
        try {
            stateMap[2] = 1;
        }
        catch (final NoSuchFieldError noSuchFieldError2) {}
        try {
            LoadState2 state = LoadState2.IDLE;
            stateMap[1] = 2;
        }
        catch (final NoSuchFieldError noSuchFieldError3) {}
        try {
            LoadState2 state = LoadState2.IDLE;
            stateMap[6] = 3;
        }
        catch (final NoSuchFieldError noSuchFieldError4) {}
    }
}
