// Stands in for Guava's Futures.CallbackListener as MultiTypeCallback registers it: once the
// future is done, runs the action with its value.
package futures;

import java.util.concurrent.Future;

public class FutureCallbackRunner implements Runnable {
    private final Future<?> future;
    private final Runnable action;

    public FutureCallbackRunner(int kind, Future<?> future, Runnable action) {
        this.future = future;
        this.action = action;
    }

    @Override
    public void run() {
        if (future.isDone() && !future.isCancelled()) {
            action.run();
        }
    }
}
