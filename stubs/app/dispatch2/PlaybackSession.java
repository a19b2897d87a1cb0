// Stands in for media3-session's MediaControllerImplBase state holder as the dispatch copy reads it:
// the current state and the transition to a new one; whether it is released, and the values
// controllers set on it.
package app.dispatch2;

public class PlaybackSession {
    public PlayerState state;
    public boolean released;
    public final java.util.Map<BinderToken, Object> values = new java.util.HashMap<>();

    public void transition(PlayerState previous, PlayerState next) {
        this.state = next;
    }

    public boolean isReleased() {
        return released;
    }

    public void applyValue(BinderToken controller, Object value) {
        values.put(controller, value);
    }
}
