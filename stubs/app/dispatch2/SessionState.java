// Stands in for media3-session's session state snapshot as the controller callbacks carry it, with
// the session's track groups by id.
package app.dispatch2;

public final class SessionState {
    public final PlayerState playerState;
    public final java.util.Map<String, Object> groupsById = new java.util.HashMap<>();

    public SessionState(PlayerState playerState) {
        this.playerState = playerState;
    }
}
