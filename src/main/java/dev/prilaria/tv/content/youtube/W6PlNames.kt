/*
 * The player's names for the repository's history, stream lookups, skip-segment loader and
 * details load, each on the member that does that work (PlaybackController's save, open and
 * startup paths).
 */
package dev.prilaria.tv.content.youtube

import android.os.Handler
import app.dispatch.ComponentHolder
import dev.prilaria.tv.account.ActionRunner
import dev.prilaria.tv.content.FilterOptions
import dev.prilaria.tv.DispatchSupplier
import dev.prilaria.tv.content.CancelableJob
import dev.prilaria.tv.content.SerialTaskRunner
import dev.prilaria.tv.content.StreamInfo
import dev.prilaria.tv.content.StreamLookups
import dev.prilaria.tv.content.StreamTiming
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.content.AccountInfo
import java.util.WeakHashMap

/** The account whose history a save goes to: the viewer the history service answers for. */
val YouTubeContentRepository.historyAccount: DispatchSupplier
    get() = viewerProvider

/** The account's state the player compares its session's owner with. */
val YouTubeContentRepository.currentVideoState: AccountSource
    get() = accounts
val AccountSource.value: AccountInfo?
    get() = current()

/** Loads a video's details; the callback gets the Result of the load. */
fun YouTubeContentRepository.loadDetails(videoId: String, callback: (Any?) -> Any?): CancelableJob =
    loadVideo(videoId) { callback(it) }

/** Local history is kept only while [owner] is the selected viewer (null: nobody signed in). */
fun YouTubeHistoryService.isEnabled(owner: String?): Boolean = isSelectedAccount(owner)

/** The guest history with its preference store ("paused"). */
val YouTubeHistoryService.prefs: SerialTaskRunner
    get() = config

/** Starts reading [owner]'s history session if it is not known yet. */
fun YouTubeHistoryService.selectAccount(owner: Any?) = scheduleRefresh(owner as String?)

/** The start of [owner]'s history session, null while unknown. */
fun YouTubeHistoryService.sessionFor(owner: Any): Long? = getCachedTimestamp(owner as String)

/** The stream lookups by key: entries (second), pruning and delivery (executor). */
val YouTubeStreamSource.requests: StreamLookups
    get() = lookups

/** The owner stream lookups run for; null while no account revision is known. */
fun YouTubeStreamSource.client(): LookupOwner? = currentContext()

fun LookupOwner.requestKey(videoId: String): String = keyFor(videoId)

val YouTubeStreamSource.handler: Handler
    get() = mainHandler

fun YouTubeStreamSource.touch() = pruneFinished()

/** The access context and phase timings of each resolved stream. */
val YouTubeStreamSource.resolveStats: WeakHashMap<StreamInfo, StreamTiming>
    get() = clientTimingByStream

/** The shared loader that runs the skip-segment fetch off the main thread. */
val YouTubeStreamSource.segmentClient: ComponentHolder
    get() = deobfuscatorProvider

/** The queue sheet's cover loader and image store (the sheet's cards show no covers yet). */
val YouTubeContentRepository.queueLoader: CoverLoader
    get() = coverCache
val YouTubeContentRepository.queueStore: common.SharedState
    get() = imageCache

/**
 * Polls the live chat of [videoId]: the chat's key is read from the video's metadata (ActionRunner
 * kind 15), then ResultHandler fetches chat pages one after another (ActionLambda2 kind 11), each
 * after the delay the previous page asks for (the poller's DispatchTask2 kind 20), until the
 * returned poller is cancelled or a page has no continuation. [callback] gets each page's
 * messages, an empty page when the video has no chat, or the failure.
 */
fun YouTubeContentRepository.liveChat(videoId: String, callback: (Result<FilterOptions>) -> Unit): LiveChatPoller {
    val host = playerData
    val poller = LiveChatPoller(host, callback)
    poller.currentCall = host.requestExecutor.runAsync(ResultHandler(poller, host, 0)) { ActionRunner(poller, host, videoId, 15).invoke() }
    return poller
}

/** FetchCallable's name for a video's id. */
val Video.videoId: String
    get() = id
