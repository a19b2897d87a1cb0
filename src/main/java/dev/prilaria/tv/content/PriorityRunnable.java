/*
 * Sets the running thread's Android process priority before calling the delegate: priority 0 uses
 * 9, and any other value uses 10. The setting stays on the thread after the delegate returns,
 * since it is never restored.
 */
package dev.prilaria.tv.content;

public final class PriorityRunnable implements Runnable {
    public final Runnable delegate;
    public final int priority;

    public PriorityRunnable(Runnable delegate, int priority) {
        this.delegate = delegate;
        this.priority = priority;
    }

    @Override
    public final void run() {
        int priorityToUse = this.priority;
        switch (priorityToUse) {
            case 0: {
                android.os.Process.setThreadPriority(9);
                delegate.run();
                return;
            }
            default: {
                android.os.Process.setThreadPriority(10);
                delegate.run();
                return;
            }
        }
    }
}
