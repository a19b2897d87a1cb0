/*
 * Names the root callbacks (ActionDispatcher, DispatchedAction) call on browse's classes, each
 * joined to the member that does that work.
 */
package dev.prilaria.tv.browse

import android.view.View
import dev.prilaria.tv.R
import dev.prilaria.tv.content.PagingController
import dev.prilaria.tv.player.PlayOrder

/** The highlights sheet is offered only while the video can be seeked. */
fun SeekController.isEnabled(): Boolean = canSeek()

/** The channel page's focus target when it has no tabs: the grid's. */
@Suppress("UNUSED_PARAMETER")
fun ChannelPage.findFocusableAlternative(except: View?): View? = panel.findFocusTarget()

/** The first focus that enters the channel page activates it. */
fun ChannelPage.onInitialFocus(view: View?) = onViewFocused(view)

/** The state set of a focused view, and its application to the view's background. */
val ChannelAboutController.Companion.FOCUSED_STATE: IntArray
    get() = intArrayOf(android.R.attr.state_focused)

@Suppress("UnusedReceiverParameter")
fun ChannelAboutController.applyState(view: View, state: IntArray) {
    view.background?.state = state
}

/** The subscriptions page's content source and the grid of its feed panel, once the page is built. */
val SubscriptionsPage.repository: Any
    get() = source
val SubscriptionsPage.grid: VideoGrid?
    get() = if (peekView() == null) null else panel.grid

/** Shows or hides the feed panel's loading skeleton; hiding it leaves the rest of the panel as it is. */
fun SubscriptionsPage.setLoading(loading: Boolean) {
    if (loading) {
        panel.showLoading(true)
    } else {
        panel.loadingView.stopShimmer()
        panel.loadingView.visibility = View.GONE
    }
}

/** An account change reloads the feed and goes back to the all-channels header (as SwitchTask 13). */
fun SubscriptionsPage.reload() = refreshFeed()
fun SubscriptionsPage.refreshHeader() = selectChannel(null)

/*
 * A feed's per-account state, in the order FeedGridController.resetFeedState drops it: the saved
 * scroll state, the focused card's id and the selected position; and its pager.
 */
var BrowseFeed.continuationToken: android.os.Parcelable?
    get() = savedState
    set(value) {
        savedState = value
    }
var BrowseFeed.pendingItems: String?
    get() = label
    set(value) {
        label = value
    }
var BrowseFeed.restorePosition: Int
    get() = selected
    set(value) {
        selected = value
    }
val BrowseFeed.loader: PagingController
    get() = pager

/** The feed the panel shows. */
val FeedGridController.current: BrowseFeed?
    get() = currentFeed

/** The grid's remembered column and focused position, as resetFeedState clears them. */
var VideoGrid.pendingSelection: Int?
    get() = pendingColumn
    set(value) {
        pendingColumn = value
    }
var VideoGrid.selectedIndex: Int
    get() = lastFocused
    set(value) {
        lastFocused = value
    }

fun VideoGrid.clearSelection() {
    stopScroll()
    scrollToPosition(0)
}

fun VideoGrid.requestRelayout() = requestLayout()

/** Focus onto the selected tab. */
fun TabFeedController.focusCurrent() = currentTab().requestFocus()

/*
 * Back in the comments sheet (ActionDispatcher kind 10): the sheet the pager feeds, and the reply
 * thread open in it. Leaving the thread shows the video's comments again, focused on the thread's
 * comment at the saved scroll position; with no thread open the sheet stops listening, as it closes.
 */
val VideoListPager.target: CommentSheet?
    get() = callbacks
var VideoListPager.pendingResult: comments.CandidateLookup?
    get() = session
    set(value) {
        session = value
    }
val comments.CandidateLookup.pager: PagingController?
    get() = paging

fun CommentSheet.submit(focusedToken: String?, cursor: android.os.Parcelable?) = load(focusedToken, cursor)

fun CommentSheet.onNoResult() {
    canceller?.cancel()
}

/*
 * The play-order sheet under DispatchedAction's names (kinds 10 and 11, the sheet's retry and its
 * wait for the list before a reordered play): the order waiting to be played, the list listener it
 * waits with, whether the sheet asked for a load, its loading note and the pick itself.
 */
var PlaylistOptions.order: PlayOrder?
    get() = pendingOrder
    set(value) {
        pendingOrder = value
    }
var PlaylistOptions.subscription: Canceller?
    get() = pendingJob
    set(value) {
        pendingJob = value
    }
var PlaylistOptions.loaded: Boolean
    get() = loadRequested
    set(value) {
        loadRequested = value
    }

fun PlaylistOptions.showCount(count: Int) {
    val context = opener.context
    optionsSheet.setContent(
        context.getString(R.string.playlist_play_options), emptyList(),
        note = context.getString(R.string.playlist_order_loading, count),
    )
}

fun PlaylistOptions.bind(order: PlayOrder) = selectOrder(order)
