/*
 * Implements every MediaItem2 callback as a no-op, so any event sent to it is discarded, and its
 * only state is the controller it was built for. Two instances are equal exactly when their
 * controllers are equal, and the exact class check rules out subclasses. hashCode is derived from
 * the same field, so instances behave consistently as keys in collections.
 */
package app.dispatch2;

import app.compat.RequestInfo;
import app.model.PlayerCommands;

import java.util.Objects;

public final class EmptyEventListener implements MediaItem2 {
    public final RequestInfo controller;

    public EmptyEventListener(RequestInfo controller) {
        this.controller = controller;
    }

    @Override
    public void onRequestDone(int sequence) {
    }

    @Override
    public void onStatusResult(int sequence, StatusResult result) {
    }

    @Override
    public void onPlayerStateChanged(int sequence, PlayerState state, boolean includeTimeline, boolean includeTracks, int version) {
    }

    @Override
    public void onIndexChanged(int sequence, int from, int to) {

    }

    @Override
    public void onReset() {
    }

    @Override
    public void onPlayerCommandsChanged(int sequence, PlayerCommands commands) {
    }

    @Override
    public void onSessionOutcome(int sequence, SessionOutcome outcome) {
    }

    @Override
    public void onCommandSetChanged(int sequence, CommandSet commandSet) {
    }

    @Override
    public void onSessionStateChanged(int sequence, SessionState state, PlayerCommands commands, boolean includeTimeline, boolean includeTracks) {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || obj.getClass() != EmptyEventListener.class) {
            return false;
        } else {
            // Objects.equals makes two listeners whose controllers are both null equal.
            return Objects.equals(this.controller, ((EmptyEventListener) obj).controller);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(new Object[]{this.controller});
    }
}
