/*
 * The last step of construction passes runDelayed with 1000L to handler.invoke, after every field
 * that the runnables read has been set. pending starts true and scheduled starts false.
 */
package dev.prilaria.tv.browse;

import kotlin.jvm.functions.Function0;

import dev.prilaria.tv.SwitchTask;
import dev.prilaria.tv.account.ActionRunner;

/**
 * Runs an action once after a 1000 ms delay, unless it already ran, then
 * runs the final action.
 */
public final class DebouncedTask {
    public final dev.prilaria.tv.DispatchLambda2 handler;
    public final ViewCallback callback;
    public final Function0 action;
    public final ActionRunner finalAction;
    /**
     * runNow can run the action early without ending pending. runDelayed runs the action if it has
     * not run yet, then clears pending and calls finalAction.
     */
    public final DelayedRunnable runNow;
    public final DelayedRunnable runDelayed;
    public boolean pending;
    /**
     * Set once the action has run and never cleared, so the action runs at most once across both
     * runnables.
     */
    public boolean scheduled;
    public DebouncedTask(dev.prilaria.tv.DispatchLambda2 handler, ViewCallback callback, SwitchTask runnable, ActionRunner finalAction) {
        this.handler = handler;
        this.callback = callback;
        this.action = runnable;
        this.finalAction = finalAction;
        this.pending = true;
        this.runNow = new DelayedRunnable(this, 0);
        this.runDelayed = new DelayedRunnable(this, 1);
        handler.invoke(runDelayed, 1000L);
    }
}
