/*
 * Drives a list that is loaded page by page. refresh asks the loader for the first page with no
 * token, and appendPage asks for the next page with the stored continuationToken; each request
 * hands the loader a BrowseFlowCallback carrying the request number. Every new request, and
 * cancelPending, bumps requestId, and requestPage does nothing for a number that is no longer
 * current. Each state change is stored in state and pushed to listeners through publish, while
 * seenKeys keeps items from being shown twice across pages and after removals.
 */
package dev.prilaria.tv.content;

import dev.prilaria.tv.ReferenceDispatcher;
import dev.prilaria.tv.browse.BrowseFlowCallback;
import dev.prilaria.tv.browse.Canceller;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/** Paging state for a list that is loaded page by page through continuation tokens. */
public final class PagingController {
    /**
     * Maps an item to the key used for de-duplication and removal.
     */
    public final Function1 keySelector;
    /**
     * Called with the continuation token (null for the first page) and the callback, and returns
     * the CancelableJob for that request.
     */
    public final Function2 loader;
    /** Whether the current items stay visible while the list is reloaded. */
    public boolean keepItems;

    /**
     * Stored only while the state is LOADING or APPENDING; cancelPending cancels it and clears it.
     */
    public CancelableJob pendingRequest;
    /**
     * Incremented by refresh, appendPage and cancelPending; only the latest value gets through
     * requestPage.
     */
    public int requestId;
    public int pageCount;
    public String continuationToken;
    /**
     * refresh clears both paging fields; removeByKeys sets the token to null and endReached to
     * true.
     */
    public boolean endReached;
    public boolean loadingRequested;
    public boolean refreshOnFirst;
    public ItemsState state;
    public final LinkedHashSet listeners;
    /**
     * Keys of items already delivered or removed; filterUnseen and removeByKeys add to it, and
     * refresh clears it.
     */
    public final HashSet seenKeys;

    public PagingController(Function1 keySelector, Function2 loader) {
        this.keySelector = keySelector;
        this.loader = loader;
        LoadState2 loadState2 = LoadState2.IDLE;
        List emptyList = CollectionsKt.emptyList();
        this.state = new ItemsState(emptyList, loadState2, null);
        this.listeners = new LinkedHashSet();
        this.seenKeys = new HashSet();
    }

    public final void retry() {
        // Cancelling first bumps requestId, so the old request's number is no longer current when
        // the new state is set here.
        cancelPending();
        int ordinal = this.state.status.ordinal();
        // Chosen by status ordinal: 1 resets to IDLE, keeping or dropping the items per keepItems,
        // and 5 returns to MORE so loadMore can act again; any other status is left as it is.
        if (ordinal == 1) {
            publish(new ItemsState(this.keepItems ? this.state.items : CollectionsKt.emptyList(), LoadState2.IDLE, null));
        } else {
            if (ordinal != 5) {
                return;
            }
            publish(this.state.copy(this.state.items, LoadState2.MORE, this.state.failure));
        }
    }

    /** Keeps only the items whose key has not been seen yet and records their keys. */
    public final ArrayList filterUnseen(List list) {
        ArrayList arrayList = new ArrayList();
        for (Object obj : list) {
            // HashSet.add returns false for a key already seen, so keys a, b, a keep only the
            // first two items, and keys from earlier pages are dropped too.
            if (this.seenKeys.add(this.keySelector.invoke(obj))) {
                arrayList.add(obj);
            }
        }
        return arrayList;
    }

    public final void refresh() {
        int i = this.requestId + 1;
        this.requestId = i;
        this.continuationToken = null;
        this.endReached = false;
        this.pageCount = 0;
        this.seenKeys.clear();
        // With keepItems false the list is emptied while loading; with keepItems true the old
        // items stay visible.
        publish(new ItemsState(this.keepItems ? this.state.items : CollectionsKt.emptyList(), LoadState2.LOADING, null));
        requestPage(null, i, new ReferenceDispatcher(1, this, PagingController.class, "onFirst", "onFirst(Ljava/lang/Object;)V", 21));
    }

    public final void loadMore() {
        ItemsState itemsState = this.state;
        // Only acts in MORE, so calls made while a page is appending do nothing.
        if (itemsState.status == LoadState2.MORE) {
            appendPage(itemsState.items);
        }
    }

    public final void appendPage(List list) {
        String str = this.continuationToken;
        int i = this.requestId + 1;
        this.requestId = i;
        ItemsState itemsState = this.state;
        // Publish APPENDING only when the status or the visible list changes.
        if (itemsState.status != LoadState2.APPENDING || list != itemsState.items) {
            publish(new ItemsState(list, LoadState2.APPENDING, null));
        }
        // The token read before requestId was bumped is sent, so the loader continues from the
        // last loaded page.
        requestPage(str, i, new ReferenceDispatcher(1, this, PagingController.class, "onNext", "onNext(Ljava/lang/Object;)V", 22));
    }

    /** The first page's result (a Result of an ItemPage): its unseen items replace the list. */
    public final void onFirst(Object result) {
        onPage(result, true);
    }

    /** A further page's result: its unseen items are appended to the list. */
    public final void onNext(Object result) {
        onPage(result, false);
    }

    private void onPage(Object result, boolean first) {
        this.pendingRequest = null;
        Object value = RawResult.resultValue(result);
        if (value instanceof Throwable) {
            ErrorKind kind = value instanceof ContentException ? ((ContentException) value).errorType : ErrorKind.NETWORK;
            // A failed first page keeps the old items only under keepItems; a failed append keeps them.
            List kept = first && !this.keepItems ? CollectionsKt.emptyList() : this.state.items;
            publish(new ItemsState(kept, first ? LoadState2.FAILED : LoadState2.APPEND_FAILED, kind));
            return;
        }
        ItemPage page = (ItemPage) value;
        ArrayList items = new ArrayList(first ? CollectionsKt.emptyList() : this.state.items);
        items.addAll(filterUnseen(page.getItems()));
        this.continuationToken = page.getContinuationToken();
        this.endReached = this.continuationToken == null;
        this.pageCount++;
        setPage(items, !this.endReached);
    }

    public final void setPage(List list, boolean hasMore) {
        // hasMore takes precedence; otherwise an empty list ends as EMPTY and a non-empty one as
        // END.
        publish(new ItemsState(list, hasMore ? LoadState2.MORE : list.isEmpty() ? LoadState2.EMPTY : LoadState2.END, null));
    }

    public final Canceller addListener(Function1 listener) {
        this.listeners.add(listener);
        return new Canceller(8, this, listener);
    }

    public final void removeByKeys(Set set) {
        if (set.isEmpty()) {
            return;
        }
        // Recorded as seen so a later page cannot bring removed items back through filterUnseen.
        this.seenKeys.addAll(set);
        List list = this.state.items;
        Iterator it = list.iterator();
        while (true) {
            if (!it.hasNext()) {
                return;
            }
            // Scans for the first item with a removed key; if none matches, the method returns
            // without publishing.
            if (set.contains(this.keySelector.invoke(it.next()))) {
                ArrayList arrayList = new ArrayList();
                // For keys a, b, c and the set {b}, the filtered list is a, c.
                for (Object obj : list) {
                    if (!set.contains(this.keySelector.invoke(obj))) {
                        arrayList.add(obj);
                    }
                }
                if (this.keepItems) {
                    // While a keep-items reload is running, only the visible list shrinks and the
                    // paging fields are left for the reload.
                    if (this.state.status == LoadState2.LOADING) {
                        publish(new ItemsState(arrayList, LoadState2.LOADING, null));
                        return;
                    }
                }
                // A token or the end flag means pages were already loaded; paging then stops by
                // cancelling the pending request and clearing the token.
                boolean paged = this.continuationToken != null || this.endReached;
                if (paged) {
                    cancelPending();
                    this.continuationToken = null;
                    this.endReached = true;
                }
                if (paged && arrayList.isEmpty()) {
                    // When pages had been loaded and nothing is left, a page is requested with the
                    // now-null token; otherwise the filtered list is shown as MORE if pages had
                    // been loaded, else as EMPTY or END.
                    appendPage(arrayList);
                    return;
                }
                setPage(arrayList, paged);
                return;
            }
        }
    }

    public final void requestPage(String str, int i, Function1 callback) {
        // A stale number means another request or a cancel came after this one was scheduled.
        if (i != this.requestId) {
            return;
        }
        BrowseFlowCallback browseFlowCallback = new BrowseFlowCallback(i, this, callback);
        CancelableJob cancelableJob = (CancelableJob) this.loader.invoke(str, browseFlowCallback);
        // Checked again because requestId may have changed while the loader ran, in which case the
        // job is not stored.
        if (i == this.requestId) {
            LoadState2 loadState2 = this.state.status;
            if (loadState2 == LoadState2.LOADING || loadState2 == LoadState2.APPENDING) {
                this.pendingRequest = cancelableJob;
            }
        }
    }

    public final void resume() {
        // Chosen by ordinal: 2 reloads from scratch, and 6 reloads when keepItems is set but
        // otherwise keeps appending onto the current items; any other status is left alone.
        int ordinal = this.state.status.ordinal();
        if (ordinal != 2) {
            if (ordinal != 6) {
                return;
            }
            if (this.keepItems) {
                refresh();
                return;
            } else {
                appendPage(this.state.items);
                return;
            }
        }
        refresh();
    }

    /** Delivers the new state to every listener that is still subscribed. */
    public final void publish(ItemsState itemsState) {
        this.state = itemsState;
        Iterator it = CollectionsKt.toList(this.listeners).iterator();
        while (it.hasNext()) {
            Function1 listener = (Function1) it.next();
            // A listener that publishes a newer state ends this loop, so later listeners never
            // receive the outdated one.
            if (this.state != itemsState) {
                return;
            }
            // Listeners removed during delivery are skipped.
            if (this.listeners.contains(listener)) {
                listener.invoke(itemsState);
            }
        }
    }

    public final void ensureLoaded() {
        // Only the IDLE status starts a load, so repeated calls after the first do nothing.
        if (this.state.status == LoadState2.IDLE) {
            refresh();
        }
    }

    public final void cancelPending() {
        // Bumping the id makes any request still being set up under the old number stop in
        // requestPage.
        this.requestId++;
        CancelableJob cancelableJob = this.pendingRequest;
        if (cancelableJob != null) {
            cancelableJob.cancel();
        }
        this.pendingRequest = null;
    }
}
