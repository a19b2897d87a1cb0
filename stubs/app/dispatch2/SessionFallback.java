// Stands in for media3-session's session executor: runs the task unless the session is released.
package app.dispatch2;

import java.util.concurrent.Executor;

public final class SessionFallback implements Executor {
    private final PlaybackSession session;

    public SessionFallback(int kind, PlaybackSession session) {
        this.session = session;
    }

    @Override
    public void execute(Runnable command) {
        if (!session.isReleased()) command.run();
    }
}
