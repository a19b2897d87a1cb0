// Stands in for the media3-session action the switch-task copy queues on a session's message queue
// (kind 8 delivers to a controller that is not the current target).
package app.dispatch2;

public final class QueuedAction {
    public final PlaybackSession.MessageQueue queue;
    public final int kind;

    public QueuedAction(PlaybackSession.MessageQueue queue, int kind) {
        this.queue = queue;
        this.kind = kind;
    }
}
