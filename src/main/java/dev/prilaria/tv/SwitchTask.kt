/*
 * A small follow-up task of the pages and sheets, picked by kind over two captured values. It runs
 * as a listener, a row action, a close callback or a Runnable alike; a one-argument call ignores
 * its argument. Kind 4 records a "not interested" match for a video, 7 returns focus to the button
 * that opened a panel, 13 refreshes the subscriptions page when the account changed, 14 closes a
 * confirm sheet and runs the confirmed action, 16 hands a cached result to a listener, 24 resets the
 * watch-history sync when the account changed (as DispatchSupplier's fallback does), 25 turns the
 * history sheet to its clear-confirmation rows, 26 runs a panel's close callback and 29 stops the
 * stats sheet's repeating update; kind 19 reads a history page as a Callable.
 */
package dev.prilaria.tv

import android.os.Handler
import android.view.View
import app.collections.SparseBooleanArrayBuilder
import app.dispatch.SwitchTaskRunnable
import dev.prilaria.tv.browse.SubscriptionsPage
import dev.prilaria.tv.browse.VideoMatcher
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.content.youtube.YouTubeHistoryService
import dev.prilaria.tv.content.youtube.YouTubeWatchHistory
import dev.prilaria.tv.ui.RowSheet
import java.util.concurrent.Callable
import kotlin.jvm.internal.Ref

class SwitchTask(val kind: Int, val first: Any?, val second: Any?) : () -> Unit, (Any?) -> Unit, Runnable, Callable<Any?> {

    override fun run() = invoke()

    /** Kind 19's value: the page of the watch history after the continuation its Ref holds (BrowseTask's history lookup). */
    @Suppress("UNCHECKED_CAST")
    override fun call(): Any? =
        if (kind == 19) (first as YouTubeHistoryService).fetchHistoryPage((second as Ref.ObjectRef<String?>).element) else invoke()

    override fun invoke(p1: Any?) = invoke()

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (kind) {
            4 -> {
                // Only the video itself is matched, not its channel.
                val video = second as Video
                (first as (VideoMatcher) -> Any?).invoke(VideoMatcher(video, false, video.channelId))
            }
            7 -> {
                val button = second as View
                if (button.isAttachedToWindow) button.requestFocus()
            }
            13 -> {
                val page = first as SubscriptionsPage
                val signedInId = second as Ref.ObjectRef<String?>
                val id = (page.source as YouTubeContentRepository).accountStore.currentAccount()?.id
                // The same account again changes nothing.
                if (id != signedInId.element) {
                    signedInId.element = id
                    page.refreshFeed()
                    page.selectChannel(null)
                }
            }
            14 -> {
                (first as RowSheet).dismiss()
                (second as () -> Any?).invoke()
            }
            16 -> (first as (Any?) -> Any?).invoke(second)
            24 -> {
                val repository = first as YouTubeContentRepository
                val accountRef = second as Ref.ObjectRef<Any?>
                val accountId = repository.accountProvider.currentId()
                // The same account again keeps the running sync.
                if (accountId != accountRef.element) {
                    accountRef.element = accountId
                    val wh: YouTubeWatchHistory = repository.watchHistory
                    wh.syncJob?.cancel()
                    wh.syncJob = null
                    wh.lastSyncAt = 0L
                    wh.cachedAccount = accountId?.let { SparseBooleanArrayBuilder(it) }
                    if (accountId != null) YouTubeWatchHistory.SIGN_IN_CACHE.sendFeedback(accountId)
                    wh.cachedAccount?.let { entry ->
                        repository.handler.postDelayed(SwitchTaskRunnable(wh, entry, accountId, 11), 1000L)
                    }
                }
            }
            25 -> {
                (first as Ref.BooleanRef).element = true
                (second as Ref.ObjectRef<(Int?) -> Unit>).element.invoke(null)
            }
            26 -> (second as () -> Any?).invoke()
            // The account page's feed reset and the notification dismissal are DispatchedAction's kinds.
            9, 22 -> DispatchedAction(kind, first, second).invoke()
            29 -> (first as Handler).removeCallbacks(second as Runnable)
            else -> throw IllegalArgumentException("SwitchTask kind $kind")
        }
    }
}
