/*
 * Builds a sheet of play orders for a paged list and decides, from the list's current load status,
 * whether a choice can be handed on at once or must wait. showOrderOptions fills the sheet with
 * rows whose clicks call selectOrder. selectOrder either hides the sheet and calls onOrderChosen,
 * or swaps the rows for a loading, retry or empty note and asks the PagingController for data.
 * loadRequested records that selectOrder triggered a load; release, also run by dismissTask,
 * clears the pending state and acts on that flag.
 */
package dev.prilaria.tv.browse

import android.content.Context
import android.view.View
import dev.prilaria.tv.DispatchedAction
import dev.prilaria.tv.R
import dev.prilaria.tv.content.LoadState2
import dev.prilaria.tv.content.PagingController
import dev.prilaria.tv.player.PlayOrder
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.ui.RowItem
import dev.prilaria.tv.ui.RowSheet

// Play-order sheet for a playlist: offers in-order, shuffled and reversed
// play, shows loading, error (with retry) and empty states of the list, and
// hands the chosen order to [PlaylistOrderer] once enough has loaded.
// [release] cancels what is pending and reverts a load this sheet started.
class PlaylistOptions(
    overlays: OverlayHost,
    val opener: View,
    val list: PagingController,
    private val onOrderChosen: PlaylistOrderer
) {
    private val context: Context = opener.context

    /** The order waiting to be played, if any. */
    var pendingOrder: PlayOrder? = null
    var pendingJob: Canceller? = null

    /** True once this sheet has started a load on the list; [release]
     *  reverts that load. */
    var loadRequested = false

    val optionsSheet = RowSheet(overlays, 1)
    private val title = context.getString(R.string.playlist_play_options)

    /**
     * Runs release; since release removes this same Runnable from opener's callbacks, any
     * scheduled copy is dropped once release has run.
     */
    val dismissTask = Runnable { release() }

    /** Plays [order] if the list allows it now, otherwise shows the loading,
     *  retry or empty state and, where needed, starts loading. */
    fun selectOrder(order: PlayOrder) {
        val feed = list.state
        // Checked before the status switch, so an in-order pick with at least one loaded item
        // plays even while loading or after a failure; for example, 20 items with status ERROR
        // still plays at once.
        if (order == PlayOrder.IN_ORDER && feed.items.isNotEmpty()) {
            // In-order play only needs what is already loaded.
            optionsSheet.hide()
            onOrderChosen(order)
            return
        }
        when (feed.status) {
            LoadState2.IDLE -> {
                // Nothing loaded yet: start the first load.
                showLoading(0)
                loadRequested = true
                list.ensureLoaded()
            }
            LoadState2.LOADING, LoadState2.APPENDING ->
                // A load is already running; keep waiting for it.
                showLoading(feed.items.size)
            // The retry click does not set loadRequested, so release leaves a load started from
            // this row alone.
            LoadState2.FAILED, LoadState2.APPEND_FAILED -> {
                val retryRow = RowItem(
                    "retry", context.getString(R.string.retry), selected = false,
                    icon = R.drawable.ic_retry, action = {
                        showLoading(feed.items.size)
                        list.retry()
                    }
                )
                optionsSheet.setContent(
                    title, listOf(retryRow),
                    note = context.getString(R.string.playlist_order_failed)
                )
            }
            LoadState2.EMPTY ->
                optionsSheet.setContent(
                    title, emptyList(), note = context.getString(R.string.playlist_empty)
                )
            // Shuffle or reverse proceeds only once the status is END; while LOADED, each call
            // asks for one more page and shows the loading note with the current count, e.g. 40.
            LoadState2.MORE, LoadState2.END ->
                if (feed.status == LoadState2.END || order == PlayOrder.IN_ORDER) {
                    // Nothing more to load, or in-order play needs no more.
                    optionsSheet.hide()
                    onOrderChosen(order)
                } else {
                    // Shuffle and reverse need the whole list.
                    showLoading(feed.items.size)
                    loadRequested = true
                    list.loadMore()
                }
        }
    }

    /** Clears the pending order and job, stops the dismiss task and reverts
     *  a load this sheet started. */
    fun release() {
        pendingOrder = null
        pendingJob?.cancel()
        pendingJob = null
        opener.removeCallbacks(dismissTask)
        // Only a load this sheet requested is acted on, and the flag is cleared first, so a second
        // release skips this step.
        if (loadRequested) {
            loadRequested = false
            list.retry()
        }
    }

    /**
     * count fills the format argument of the loading note, showing how many items have loaded so
     * far.
     */
    private fun showLoading(count: Int) {
        optionsSheet.setContent(
            title, emptyList(),
            note = context.getString(R.string.playlist_order_loading, count)
        )
    }

    /**
     * Each row's click goes back through selectOrder, so choosing from the sheet gets the same
     * load-state checks as a direct call.
     */
    private fun option(targetOrder: PlayOrder, label: Int, icon: Int) = RowItem(
        targetOrder, context.getString(label), selected = false,
        icon = icon, action = DispatchedAction(11, this, targetOrder)
    )

    // The names the playlist page and its listeners use for the members here.
    val menu: RowSheet
        get() = optionsSheet

    val popup: RowSheet
        get() = optionsSheet

    fun onMenuClosing() = release()

    fun sever() = release()

    fun stop() = release()

    /** Fills the sheet for [order], or for in-order play when none was picked yet. */
    fun activateFor(order: PlayOrder?) = showOrderOptions(order ?: pendingOrder ?: PlayOrder.IN_ORDER)

    /** Shows the play options with [order] marked as selected. */
    fun showOrderOptions(order: PlayOrder) {
        // Row data are the PlayOrder values, so the selected mark follows [order].
        val items = listOf(
            option(PlayOrder.IN_ORDER, R.string.channel_play_all, R.drawable.ic_play),
            option(PlayOrder.SHUFFLED, R.string.playlist_shuffle, R.drawable.ic_shuffle),
            option(PlayOrder.REVERSED, R.string.playlist_reverse, R.drawable.ic_reverse)
        )
        optionsSheet.setContent(title, items, focusKey = order)
    }
}
