// Stands in for media3-session's MediaControllerImplBase state holder as the dispatch copy reads it:
// the current state and the transition to a new one.
package app.dispatch2;

public class PlaybackSession {
    public PlayerState state;

    public void transition(PlayerState previous, PlayerState next) {
        this.state = next;
    }
}
