/*
 * Pairs a kind with two objects and undoes one registration when cancel runs. First is the owner,
 * second is the registered item, and kind decides both casts. Most kinds remove the item from a
 * collection held by the owner. Kinds 8 and 11 also react when that collection becomes empty, and
 * kind 9 clears a single field only if it still holds the item. Kind 14 cancels a flag and a
 * future, and every other kind removes a task from the source's handler.
 */
package dev.prilaria.tv.browse;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.FutureTask;

import dev.prilaria.tv.ActionLambda2;
import dev.prilaria.tv.content.CacheEntry2;
import dev.prilaria.tv.content.PagingController;
import dev.prilaria.tv.content.PairedSource;
import dev.prilaria.tv.content.PlaybackController;
import dev.prilaria.tv.content.PlaybackSlot;
import dev.prilaria.tv.content.SessionCache;
import dev.prilaria.tv.content.youtube.AccountSource;
import dev.prilaria.tv.content.youtube.CancelFlag;
import dev.prilaria.tv.content.youtube.YouTubeStreamSource;
import dev.prilaria.tv.library.PanelRefresher;
import dev.prilaria.tv.library.UploadsStateHandler;

import e9.PathParser;

/**
 * Undoes a single registration when cancelled; {@code kind} selects which
 * owner and which registration.
 */
public final class Canceller implements dev.prilaria.tv.content.CancelableJob {
    /**
     * Values 0 to 14 each have their own case, and any other value goes to the handler case. If
     * kind does not match the objects given, the ClassCastException appears only when cancel runs,
     * not at construction.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public Canceller(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /** Kind 9: clears the cast-status listener when it is still the installed one. */
    public Canceller(PlaybackController playback, ScopedCallback listener) {
        this(9, playback, listener);
    }

    @Override
    public final void cancel() {
        switch (kind) {
            case 0: {
                BrowsePresenter presenter = (BrowsePresenter) first;
                UploadsStateHandler task = (UploadsStateHandler) second;
                presenter.getPending().remove(task);
                return;
            }

            case 1: {
                BrowsePresenter presenter = (BrowsePresenter) first;
                Function2 check = (Function2) second;
                presenter.getPendingActions().remove(check);
                return;
            }

            case 2: {
                BrowsePresenter presenter = (BrowsePresenter) first;
                Function3 listener = (Function3) second;
                presenter.getListeners().remove(listener);
                return;
            }

            case 3: {
                BrowsePresenter presenter = (BrowsePresenter) first;
                PanelRefresher registrar = (PanelRefresher) second;
                presenter.getTracked().remove(registrar);
                return;
            }

            case 4: {
                BrowsePresenter presenter = (BrowsePresenter) first;
                PanelRefresher registrar = (PanelRefresher) second;
                presenter.getDisposeActions().remove(registrar);
                return;
            }

            case 5: {
                ((List) first).remove((ActionLambda2) second);
                return;
            }

            case 6: {
                ((ArrayList) first).remove((ActionLambda2) second);
                return;
            }

            case 7: {
                SessionCache cache = (SessionCache) first;
                Function1 consumer = (Function1) second;
                cache.getListeners().remove(consumer);
                return;
            }

            case 8: {
                PagingController paging = (PagingController) first;
                Function1 observer = (Function1) second;
                AbstractCollection collection = paging.listeners;
                // Retry once the last listener is gone while loading was requested.
                if (collection.remove(observer) && paging.loadingRequested && collection.isEmpty()) {
                    paging.retry();
                }
                return;
            }

            case 9: {
                PlaybackController playback = (PlaybackController) first;
                ScopedCallback scoped = (ScopedCallback) second;
                // The check compares by identity, so a listener installed later in place of this
                // one is not cleared by this canceller.
                if (playback.getStateListener() == scoped) {
                    playback.setStateListener(null);
                }
                return;
            }

            case 10: {
                PlaybackSlot slot = (PlaybackSlot) first;
                CacheEntry2 entry = (CacheEntry2) second;
                // The slot is marked inactive before it is removed from the entry's listeners,
                // even if it was not among them.
                slot.active = false;
                entry.getListeners().remove(slot);
                return;
            }

            case 11: {
                PairedSource source = (PairedSource) first;
                CacheEntry2 entry = (CacheEntry2) second;
                // The source is disabled whether or not it is still among the waiters.
                source.enabled = false;
                ArrayList waiters = entry.getWaiters();
                waiters.remove(source);
                // A non-persistent entry with no value and no waiters is abandoned.
                if (entry.getValue() == null && waiters.isEmpty() && !entry.getPersistent()) {
                    entry.abandon();
                }
                return;
            }

            case 12: {
                PathParser parser = (PathParser) first;
                Function1 action = (Function1) second;
                ((LinkedHashSet) parser.getSecondary()).remove(action);
                return;
            }

            case 13: {
                AccountSource accounts = (AccountSource) first;
                Function0 provider = (Function0) second;
                accounts.getPendingCallbacks().remove(provider);
                return;
            }

            case 14: {
                CancelFlag cancel = (CancelFlag) first;
                FutureTask future = (FutureTask) second;
                // The flag is cancelled even when future is null. cancel(false) on the future does
                // not interrupt a task that is already running.
                cancel.cancel();
                if (future != null) {
                    future.cancel(false);
                }
                return;
            }

            // Any kind above 14 lands here, so an unknown kind is handled as a stream-source task.
            default: {
                YouTubeStreamSource source = (YouTubeStreamSource) first;
                Runnable task = (Runnable) second;
                source.getMainHandler().removeCallbacks(task);
                return;
            }

        }
    }

}
