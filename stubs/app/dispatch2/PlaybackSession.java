// Stands in for media3-session's MediaControllerImplBase state holder as the dispatch copy reads it:
// the current state and the transition to a new one; whether it is released, and the values
// controllers set on it. The switch-task copy also reads its handler, pending state, message and
// work queues, and prepares it and dispatches key events to it.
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

    public android.os.Handler handler;
    public Object pendingState;
    public Restorable playerState;
    public MessageQueue messageQueue;
    public java.util.concurrent.ExecutorService workQueue;
    public Object currentTarget;
    public boolean prepared;

    public void prepare() {
        prepared = true;
    }

    public boolean isCurrentTarget(Object target) {
        return target == currentTarget;
    }

    public android.view.KeyEvent lastKeyEvent;

    public void dispatchKeyEvent(android.view.KeyEvent event, boolean longPress, boolean doubleTap) {
        lastKeyEvent = event;
    }

    /** A state that a saved copy can be written back into. */
    public interface Restorable {
        void restore(Object saved);
    }

    /** The session's message queue: quit ends it, enqueue posts an action with its payload. */
    public interface MessageQueue {
        void quit();

        void enqueue(int what, Object action, Object payload, boolean replace);
    }
}
