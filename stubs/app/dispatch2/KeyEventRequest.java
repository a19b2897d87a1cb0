// Stands in for media3-session's pending media-button delivery as the switch-task copy reads it:
// the session it is for and the pending runnable it clears.
package app.dispatch2;

public final class KeyEventRequest {
    public PlaybackSession session;
    public Object pending;
}
