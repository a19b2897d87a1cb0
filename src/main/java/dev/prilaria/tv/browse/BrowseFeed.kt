/*
 * Wraps a video grid adapter with a PagedList and an optional item filter. The pager takes one
 * CardStateMapper as its state mapper and another as a listener, whose handle is loadJob. The
 * adapter's load-more, prefetch and reload hooks are bound to this feed and its pager. applyFilter
 * narrows each pager state incrementally, keeping lastInput and filtered between calls, and
 * release detaches the grid controller and stops listening.
 */
package dev.prilaria.tv.browse

import android.os.Parcelable
import dev.prilaria.tv.ActionDispatcher
import dev.prilaria.tv.R
import dev.prilaria.tv.content.LoadStatus
import dev.prilaria.tv.content.PagingController
import dev.prilaria.tv.content.ItemsState

class BrowseFeed(
    adapter: VideoGridAdapter,
    emptyTitle: Int,
    emptyDescription: Int,
    pageLoader: (Any?, Any?) -> Any?,
) {
    /**
     * The secondary constructor passes R.string.feed_empty_hint as rowCount.
     */
    constructor(
        adapter: VideoGridAdapter,
        emptyTitle: Int = R.string.feed_empty,
        pageLoader: (Any?, Any?) -> Any?,
    ) : this(adapter, emptyTitle, R.string.feed_empty_hint, pageLoader)

    @JvmField
    val source = adapter

    /** The empty panel's title and description string ids. */
    var spanCount = emptyTitle
    var rowCount = emptyDescription

    val adapter: VideoGridAdapter get() = source

    @JvmField
    var holder: FeedGridController? = null

    var savedState: Parcelable? = null

    var label: String? = null

    @JvmField
    var filter: ((Any?) -> Any?)? = null

    var limit: Int? = null

    @JvmField
    val pager = PagingController(CardStateMapper(this, 0), pageLoader)

    /** The pager, as the playlist page's order picker names it. */
    val playlist: PagingController
        get() = pager

    var selected = -1

    var lastInput: List<Any?> = emptyList()

    var filtered: List<Any?> = emptyList()

    var emptyMessage = R.string.feed_unavailable

    val loadJob = pager.addListener(CardStateMapper(this, 1))

    init {
        source.loadMoreGate = FeedGate(this, 0)
        source.prefetchGate = FeedGate(this, 1)
        source.reloadGate = ActionDispatcher(
            0,
            pager,
            PagingController::class.java,
            "keepCached",
            "keepCached\$app_release()V",
            11,
        )
    }

    fun release() {
        val controller = holder
        if (controller != null) {
            controller.currentFeed?.clearItems()
            controller.currentFeed?.holder = null
            controller.currentFeed = null
            controller.grid.adapter = null
        }
        loadJob.cancel()
        pager.keepItems = true
        // The pager's retry is called only when no listener is left after loadJob is cancelled.
        if (pager.listeners.isEmpty()) {
            pager.retry()
        }
    }

    fun clearItems() {
        lastInput = emptyList()
        filtered = lastInput
    }

    fun applyFilter(state: ItemsState): ItemsState {
        val status = state.status
        val items = state.items
        val predicate = filter ?: return state
        // Unless items starts with lastInput, both caches are emptied, so the whole
        // list is filtered again below.
        if (items.size < lastInput.size || items.subList(0, lastInput.size) != lastInput) {
            clearItems()
        }
        val previous = lastInput
        if (items !== previous) {
            // Only items past those already seen are tested: with 20 previous items and 30 new
            // ones, indices 20 to 29 are checked, and the matches are passed with filtered to
            // plus.
            val iterable = items.subList(previous.size, items.size)
            val list = ArrayList<Any?>()
            for (item in iterable) {
                if (predicate.invoke(item) as Boolean) {
                    list.add(item)
                }
            }
            filtered = filtered + list
            lastInput = items
        }
        val kept = filtered
        return state.copy(
            items = kept as List<Any>,
            status = if (kept.isEmpty() && status == LoadStatus.END) {
                LoadStatus.EMPTY
            } else {
                status
            },
        )
    }
}
