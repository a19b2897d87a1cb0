// Stands in for a media3-session request that the switch-task copy submits against a prepared
// player state.
package app.dispatch2;

public interface SessionRequest {
    void submit(Object playerState);
}
