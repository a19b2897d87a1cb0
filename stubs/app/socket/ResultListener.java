// Stands in for the media3-session listener that handles a controller's connection outcome once
// the submitted future finishes: the controller stops being pending, and a cancelled or failed
// connection releases its request.
package app.socket;

import java.util.concurrent.Future;

import app.collections.Cleanup;
import app.tasks.PendingRequest;

public final class ResultListener implements Runnable {
    private final Future<?> future;
    private final PendingRequest request;

    public ResultListener(int kind, Future<?> future, PendingRequest request) {
        this.future = future;
        this.request = request;
    }

    @Override
    public void run() {
        request.record.pendingTokens.remove(request.token);
        boolean accepted;
        try {
            accepted = !future.isCancelled() && future.get() != null;
        } catch (Exception e) {
            accepted = false;
        }
        if (!accepted) Cleanup.release(request.attempts);
    }
}
