/*
 * Builds a table sized to the number of OwnershipState values and fills its first four slots with
 * 1 to 4 when the class loads. Each store has its own try, so a NoSuchFieldError skips only that
 * slot and leaves it 0.
 */
package dev.prilaria.tv.browse;

import dev.prilaria.tv.content.PlaylistAccess;

public abstract class OwnedStateMapping {
    public static final int[] $SwitchMap$dev$prilaria$tv$content$OwnershipState;

    static {
        int[] is = new int[PlaylistAccess.values().length];
        try {
            PlaylistAccess state = PlaylistAccess.OWNED;
            is[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            PlaylistAccess state = PlaylistAccess.OWNED;
            is[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            PlaylistAccess state = PlaylistAccess.OWNED;
            is[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            PlaylistAccess state = PlaylistAccess.OWNED;
            is[3] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$dev$prilaria$tv$content$OwnershipState = is;
    }
}
