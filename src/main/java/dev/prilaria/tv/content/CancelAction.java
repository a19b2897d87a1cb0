/*
 * Implements CancelableJob for several kinds of pending work, with the kind choosing how the three
 * stored objects are cast and released. Most branches act only if the work is still registered, so
 * a late cancel leaves newer state untouched.
 */
package dev.prilaria.tv.content;

import java.util.AbstractCollection;
import java.util.LinkedHashSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import dev.prilaria.tv.content.youtube.AccountSource;
import dev.prilaria.tv.content.youtube.CancelFlag;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.observers.LambdaObserver;
import kotlin.jvm.functions.Function1;
import okhttp3.Call;

public final class CancelAction implements CancelableJob {
    public final int kind;
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;

    /**
     * The argument order is primary, tertiary, secondary, which differs from the field order. Each
     * kind expects specific types in each slot.
     */
    public CancelAction(
        Object primary,
        Object tertiary,
        Object secondary,
        int kind) {
        this.kind = kind;
        this.primary = primary;
        this.tertiary = tertiary;
        this.secondary = secondary;
    }

    public CancelAction(
        final ListenerSet listenerSet,
        final Function1 valueCallback,
        final String key) {
        this.kind = 1;
        this.primary = listenerSet;
        this.secondary = valueCallback;
        this.tertiary = key;
    }

    @Override
    public final void cancel() {
        switch (this.kind) {
            case 0: {
                final SessionCache sessionCache = (SessionCache)this.primary;
                final String key = (String)this.tertiary;
                final SessionState sessionState = (SessionState)this.secondary;
                // Only touches the entry if the cache still maps the key to this state. The entry
                // is removed when attempts reach 0 and nothing is in flight: for example, 2
                // becomes 1 and stays, while 1 becomes 0 and is removed.
                if (sessionCache.getEntries().get(key) == sessionState) {
                    final int attempts = sessionState.getAttempts() - 1;
                    sessionState.setAttempts(attempts);
                    if (attempts == 0 && !sessionState.getInFlight()) {
                        sessionCache.getEntries().remove(key);
                    }
                }
                return;
            }
            case 2: {
                final LooperHolder holder = (LooperHolder)this.primary;
                final Function1 listener = (Function1)this.tertiary;
                final BrowseService controller = (BrowseService)this.secondary;
                ((LinkedHashSet)holder.value).remove(listener);
                // Stops the shared job only when this holder is still the service's current state
                // and its last listener was just removed.
                if ((LooperHolder)controller.state == holder && ((LinkedHashSet)holder.value).isEmpty()) {
                    controller.state = null;
                    final CancelableJob cancelableJob = (CancelableJob)holder.thread;
                    if (cancelableJob != null) {
                        cancelableJob.cancel();
                    }
                }
                return;
            }
            case 3: {
                final LambdaObserver job = (LambdaObserver)this.primary;
                final AtomicBoolean pending = (AtomicBoolean)this.tertiary;
                final AccountSource source = (AccountSource)this.secondary;
                DisposableHelper.dispose(job);
                // getAndSet makes endPending run at most once, even if cancel is called again or
                // on another thread.
                if (pending.getAndSet(false)) {
                    source.endPending();
                }
                return;
            }
            case 1: {
                final ListenerSet listenerSet = (ListenerSet)this.primary;
                final Function1 valueCallback = (Function1)this.secondary;
                final String key = (String)this.tertiary;
                final AbstractCollection listeners = listenerSet.listeners;
                listeners.remove(valueCallback);
                // Drop the pending load once its last listener is gone
                if (!listenerSet.closed && listeners.isEmpty()) {
                    ImageLoader.pendingLoads.remove(key, listenerSet);
                }
                return;
            }
            case 4: {
                final AtomicBoolean atomicBoolean = (AtomicBoolean)this.primary;
                final AccountSource source = (AccountSource)this.tertiary;
                final Runnable callback = (Runnable)this.secondary;
                final boolean b = true;
                // compareAndSet lets only the first cancel remove the posted callback from the
                // main handler.
                if (atomicBoolean.compareAndSet(b, false)) {
                    source.getMainHandler().removeCallbacks(callback);
                }
                return;
            }
            default: {
                final AtomicBoolean cancelled = (AtomicBoolean)this.primary;
                final CancelFlag cancelFlag = (CancelFlag)this.tertiary;
                final AtomicReference reference = (AtomicReference)this.secondary;
                // Marks cancellation before cancelling the flag and calling cancel() on the stored
                // call. That call is skipped while the reference is still empty.
                cancelled.set(true);
                cancelFlag.cancel();
                final Call socketHandle = (Call)reference.get();
                if (socketHandle != null) {
                    socketHandle.cancel();
                }
                return;
            }
        }
    }
}
