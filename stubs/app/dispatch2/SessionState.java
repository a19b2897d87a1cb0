// Stands in for media3-session's session state snapshot as the controller callbacks carry it.
package app.dispatch2;

public final class SessionState {
    public final PlayerState playerState;

    public SessionState(PlayerState playerState) {
        this.playerState = playerState;
    }
}
