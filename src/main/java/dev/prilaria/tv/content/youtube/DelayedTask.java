/*
 * Runs a ValueCallback on whatever thread executes this Runnable, then hands the outcome to a
 * Handler. The action gets a CancellationToken sharing the same AtomicBoolean, so it can stop
 * itself. The result, or a wrapped failure, is posted in a SwitchTaskRunnable that also carries
 * the flag and the callback.
 */
package dev.prilaria.tv.content.youtube;

import android.os.Handler;
import android.os.SystemClock;

import app.dispatch.ComponentHolder;
import app.dispatch.SwitchTaskRunnable;
import kotlin.jvm.functions.Function1;
import app.errors.ResultFactory;
import app.lang.ResultBox;

import java.util.concurrent.atomic.AtomicBoolean;

/** Runs the action unless cancelled and posts its result, or its failure, to the holder's handler. */
public final class DelayedTask implements Runnable {
    public final Function1 action;
    public final ComponentHolder handlerHolder;
    public final AtomicBoolean cancelled;
    /**
     * Compared against SystemClock.elapsedRealtime(), so it must come from that clock too.
     */
    public final long startTime;
    public final Function1 callback;

    public DelayedTask(AtomicBoolean atomicBoolean, Function1 action, long startTimeMs,
                ComponentHolder handlerHolder, Function1 callback) {
        this.cancelled = atomicBoolean;
        this.action = action;
        this.startTime = startTimeMs;
        this.handlerHolder = handlerHolder;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Function1 action = this.action;
        long startTimeMs = startTime;
        AtomicBoolean atomicBoolean = cancelled;
        // If the flag is already set when the task starts, the action never runs and nothing is
        // posted.
        if (!atomicBoolean.get()) {
            Object result;
            try {
                // The token's second value is the delay, not a start time: started at 10000 and
                // run at 10250 gives 250 ms.
                CancellationToken ctx = new CancellationToken(
                        atomicBoolean, SystemClock.elapsedRealtime() - startTimeMs);
                result = ResultBox.success(action.invoke(ctx));
            } catch (Exception e) {
                // An exception after cancellation is dropped silently, while a normal result is
                // posted whatever the flag says at this point.
                if (atomicBoolean.get()) return;
                result = ResultFactory.failure(YouTubeResponseParser.INSTANCE.toSourceError(e));
            }
            ((Handler) handlerHolder.target).post(new SwitchTaskRunnable(atomicBoolean, callback, result));
        }
    }
}
