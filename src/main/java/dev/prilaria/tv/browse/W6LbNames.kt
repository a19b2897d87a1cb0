/* Names the library page and its callbacks read on the browse hub, feeds and grid. */
package dev.prilaria.tv.browse

import android.os.Handler
import android.os.Looper
import java.util.WeakHashMap

/** Run each time the hub cancels its pending actions. */
val BrowsePresenter.loadingListeners: LinkedHashSet<() -> Unit> get() = disposeActions

// Registrations the hub keeps for a page; nothing in the hub reports item changes, errors or selections to them yet.
private val itemSets = WeakHashMap<BrowsePresenter, MutableSet<() -> Unit>>()
private val errorSets = WeakHashMap<BrowsePresenter, MutableSet<() -> Unit>>()
private val selectionSets = WeakHashMap<BrowsePresenter, MutableSet<(Any) -> Any?>>()

val BrowsePresenter.itemListeners: MutableSet<() -> Unit>
    get() = synchronized(itemSets) { itemSets.getOrPut(this) { LinkedHashSet() } }

val BrowsePresenter.errorListeners: MutableSet<() -> Unit>
    get() = synchronized(errorSets) { errorSets.getOrPut(this) { LinkedHashSet() } }

val BrowsePresenter.selectionListeners: MutableSet<(Any) -> Any?>
    get() = synchronized(selectionSets) { selectionSets.getOrPut(this) { LinkedHashSet() } }

/** Posts [after] to the main thread, so it runs once the current work is done. */
fun BrowsePresenter.runAfter(after: () -> Unit) {
    Handler(Looper.getMainLooper()).post(after)
}

/** Nothing in the hub keeps state to refresh; kept for the library's refresh callback. */
@Suppress("UNUSED_PARAMETER")
fun BrowsePresenter.Companion.refresh(presenter: BrowsePresenter) = Unit

/** Draws [feed] from its pager's current state. */
fun FeedGridController.renderFeed(feed: BrowseFeed) = renderFeed(feed, feed.pager.state)

/** The watch positions the home page follows. */
val BrowsePresenter.progressStore: state.WatchState get() = progress

/** The subscription's current state, transient LOADING and UPDATING included. */
val ChannelSubscribeController.status: SubscriptionState get() = state

/**
 * One page of the list: [continuation]'s group, or [loader]'s groups for the first page, each item
 * through [mapper], kept for [scope]; [synchronous] picks the blocking continuation call.
 */
@Suppress("UNCHECKED_CAST")
fun VideoListPager.fetch(continuation: String?, mapper: (Any?) -> Any?, scope: String?, synchronous: Boolean, loader: () -> Any?) =
    repository.mediaRepository.pagerFactory.loadGroupFromSession(continuation, mapper, scope, synchronous, loader)
