/*
 * Pairs an ActionLambda2 with an active flag that starts true and may be cleared.
 */
package dev.prilaria.tv.content;

import dev.prilaria.tv.ActionLambda2;

public final class PlaylistCallback {
    public final ActionLambda2 action;
    public boolean active;

    public PlaylistCallback(ActionLambda2 action) {
        this.action = action;
        this.active = true;
    }
}
