/*
 * Lookup table built in a static block, sized to the AccountState constants: slot 2 holds 1, slot
 * 4 holds 2, and every other slot stays 0.
 */
package dev.prilaria.tv.player;

import dev.prilaria.tv.browse.AuthState;

/** Switch table mapping account states to case labels. */
public abstract class BrowseStateMap {
    public static final int[] $SwitchMap$dev$prilaria$tv$browse$AccountState;

    static {
        int[] map = new int[AuthState.values().length];
        try {
            AuthState state = AuthState.SIGNED_OUT;
            // Each write is wrapped to catch NoSuchFieldError, so a missing constant leaves that
            // slot at 0 instead of failing class loading.
            map[2] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            AuthState state = AuthState.SIGNED_OUT;
            map[4] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$dev$prilaria$tv$browse$AccountState = map;
    }
}
