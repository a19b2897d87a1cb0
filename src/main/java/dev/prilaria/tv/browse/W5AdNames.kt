// Names that ActionDispatcher uses for browse members that do the same work.
package dev.prilaria.tv.browse

import android.view.View

/** The grid's focus snapshot: the view that restores focus (cases 8, 13, 14, 18, 23). */
fun FeedGridController.snapshot(): View? = findRestoreFocusView()

/** Moves focus back to the remembered card (case 12). */
fun FeedGridController.applyPendingRestore() { findRestoreFocusView()?.requestFocus() }

fun PlaylistOptions.close() = release()

fun SubscriptionsPage.loadMore() = panel.loadMore()

fun SubscriptionsPage.retry() = refreshFeed()

/** Tells the rating listeners that a video's rating went from one state to another. */
fun BrowsePresenter.onStatusChanged(videoId: String, from: dev.prilaria.tv.content.ContentPair, to: dev.prilaria.tv.content.ContentPair) = notifyVideoMoved(videoId, from, to)

/** Clearing the awaiting flag drops the pending network-return index (case 19). */
fun VideoDetailPage.setAwaitingFocus(awaiting: Boolean) {
    if (!awaiting) pendingFocusIndex = null
}
