/*
 * Both modes share one run-once guard. The action fires only while pending is set, scheduled is
 * clear and action is non-null. scheduled is set before callback and action run, so a reentrant
 * run cannot fire the action twice. Mode 1 then clears pending, whether or not the action just
 * ran, and calls finalAction, so any later run of either mode does nothing.
 */
package dev.prilaria.tv.browse;

import kotlin.jvm.functions.Function0;

/**
 * Runs the action of a {@link DebouncedTask}: mode 0 runs it at most once,
 * mode 1 also ends the pending state and runs the final action.
 */
public final class DelayedRunnable implements Runnable {
    public final int mode;
    public final DebouncedTask owner;
    public DelayedRunnable(DebouncedTask owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        switch (mode) {
            case 0:
                DebouncedTask runnableT = owner;
                Function0 callbackT = runnableT.action;
                if (runnableT.pending) {
                    if (!runnableT.scheduled) {
                        if (callbackT != null) {
                            runnableT.scheduled = true;
                            // Passes the owner's mode 0 runnable to callback before the action
                            // itself is invoked.
                            runnableT.callback.invoke(runnableT.runNow);
                            callbackT.invoke();
                        }
                    }
                }
                return;
            default:
                DebouncedTask runnableT2 = owner;
                boolean oldT = runnableT2.pending;
                if (oldT) {
                    Function0 callbackT2 = runnableT2.action;
                    if (oldT) {
                        if (!runnableT2.scheduled) {
                            if (callbackT2 != null) {
                                runnableT2.scheduled = true;
                                runnableT2.callback.invoke(runnableT2.runNow);
                                callbackT2.invoke();
                            }
                        }
                    }
                    // Example: if runNow already ran, scheduled is true, so this path skips the
                    // action and only clears pending and runs finalAction.
                    runnableT2.pending = false;
                    runnableT2.finalAction.invoke();
                }
                return;
        }
    }
}
