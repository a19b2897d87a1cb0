/*
 * Builds a lookup table from AuthState ordinals to small case numbers. Ordinals 1, 5, 2 and 4 map
 * to 1, 2, 3 and 4, and every other ordinal stays 0, meaning no case matches.
 */
package dev.prilaria.tv.browse;

public abstract class AuthStateSwitchMap
{
    public static final int[] $SwitchMap$dev$prilaria$tv$browse$AuthState;

    static {
        final int[] map = new int[AuthState.values().length];
        // Each slot is filled in its own try, so a NoSuchFieldError leaves only that slot at 0.
        try {
            AuthState state = AuthState.SIGNED_OUT;
            map[1] = 1;
        }
        catch (final NoSuchFieldError noSuchFieldError) {}
        try {
            AuthState state = AuthState.SIGNED_OUT;
            map[5] = 2;
        }
        catch (final NoSuchFieldError noSuchFieldError2) {}
        try {
            AuthState state = AuthState.SIGNED_OUT;
            map[2] = 3;
        }
        catch (final NoSuchFieldError noSuchFieldError3) {}
        try {
            AuthState state = AuthState.SIGNED_OUT;
            map[4] = 4;
        }
        catch (final NoSuchFieldError noSuchFieldError4) {}
        $SwitchMap$dev$prilaria$tv$browse$AuthState = map;
    }
}
