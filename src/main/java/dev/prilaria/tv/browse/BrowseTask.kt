/*
 * Runs one of several deferred browse actions from untyped slots, and each kind casts those slots
 * back to its own types, so a task built with the wrong layout throws ClassCastException when it
 * runs. Before acting, each kind checks for stale state: list position and key, subscription
 * snapshot and account, overlay visibility, or a rating check. History removal chains kinds: kind
 * 4 marks the video pending and, for a signed-in account, submits a kind 2 task that pages through
 * history to find the entry. Kind 3 makes a blocking playlist-creation call under the sign-in
 * service's lock.
 */
package dev.prilaria.tv.browse

import android.os.SystemClock
import android.view.View
import app.dispatch.DispatchTask
import com.dortevo.youtubeapi.common.helpers.PostDataHelper
import com.dortevo.youtubeapi.service.YouTubeSignInService
import dev.prilaria.tv.SwitchTask
import dev.prilaria.tv.account.ActionRunner
import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.ContentPair
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.SubscriptionDirectory as HomeTabsController
import dev.prilaria.tv.content.currentKey
import dev.prilaria.tv.content.keySource
import dev.prilaria.tv.content.signInRequiredResult
import dev.prilaria.tv.content.snapshot
import dev.prilaria.tv.content.SubscriptionSet as SubscriptionSnapshot
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.content.youtube.AccountKeys
import dev.prilaria.tv.content.youtube.ActionsRequester
import dev.prilaria.tv.content.youtube.HistoryEndpoints as HistoryPage
import dev.prilaria.tv.content.youtube.RequestSource
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.content.youtube.YouTubeHistoryService
import dev.prilaria.tv.library.HistoryManagement
import dev.prilaria.tv.library.RowRefreshCallback
import dev.prilaria.tv.player.PlayerActionHandler
import dev.prilaria.tv.player.RatingResultAction
import dev.prilaria.tv.player.VideoSelectionCallback
import dev.prilaria.tv.player.isShowing
import dev.prilaria.tv.shell.OverlayHost
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref
import lambdas.BranchLambda
import okhttp3.OkHttpClient
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

// Deferred browse actions; [kind] picks the action, the other fields hold what it works on.
class BrowseTask : () -> Unit {
    /**
     * Values 0 to 5 each select a branch of invoke, and any other value runs the rating branch.
     */
    val kind: Int
    val first: Any?
    val second: Any?
    val third: Any?
    val value: Any?

    constructor(first: Any?, second: Any?, third: Any?, value: Any?, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
        this.value = value
    }

    /**
     * Fills the same slots as the first constructor but takes the string value first, and kind
     * comes last in both constructors.
     */
    constructor(value: String?, first: Any?, second: Any?, third: Any?, kind: Int) {
        this.kind = kind
        this.value = value
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * Builds the kind 2 history lookup: the account id goes in value and the video id in third.
     */
    constructor(cancelled: AtomicBoolean, history: YouTubeHistoryService, accountId: String, videoId: String) {
        kind = 2
        first = cancelled
        second = history
        value = accountId
        third = videoId
    }

    override fun invoke() {
        when (kind) {
            0 -> {
                // Fires only if the holder's slot still shows the item with the expected key
                val onItem = first as (Any?) -> Unit
                val adapter = second as FeedAdapter
                val holder = third as RecyclerView.ViewHolder
                val key = value as String?
                val item = adapter.items.getOrNull(holder.bindingAdapterPosition)
                    ?.takeIf { adapter.idSelector(it) == key }
                // getOrNull gives null for a stale or out-of-range position, and a key mismatch
                // means the slot now shows another item, so in either case the call is skipped.
                if (item != null) {
                    onItem(item)
                }
            }

            1 -> {
                val store = first as HomeTabsController
                val snapshot = second as SubscriptionSnapshot
                val request = third as BranchLambda
                val accountId = request.subject as String?
                val button = request.target as ChannelSubscribeController
                val channelId = value as String
                val current = store.snapshot
                // The snapshot counts only while it is still the store's current one and its key
                // equals the source's current key; otherwise the subscription state becomes
                // unknown (null).
                if (current != null && current.key == snapshot.key && current.key == store.keySource.currentKey()) {
                    val subscribed = current.channelIds.contains(channelId)
                    // The pending request is cleared in every case, but the button state changes
                    // only if the requesting account is still current.
                    button.pendingRequest = null
                    if ((button.source as YouTubeContentRepository).accountState.current()?.id == accountId) {
                        button.subscribed = subscribed
                        button.onStateChange(button.buildState())
                    }
                } else {
                    HomeTabsController.signInRequiredResult()
                    button.pendingRequest = null
                    if ((button.source as YouTubeContentRepository).accountState.current()?.id == accountId) {
                        button.subscribed = null
                        button.onStateChange(button.buildState())
                    }
                }
            }

            2 -> {
                // Looks the video up page by page, at most 20 pages, then runs the action on its entry
                val cancelled = first as AtomicBoolean
                val history = second as YouTubeHistoryService
                val accountId = value as String?
                val videoId = third as String
                // seen stops the loop when a continuation token repeats, and continuation starts
                // null, so the first request asks for the first page.
                val seen = HashSet<String>()
                // The SwitchTask holds this same Ref, so each request reads the token stored
                // before it.
                val continuation = Ref.ObjectRef<String>()
                var pages = 0
                while (!cancelled.get() && pages < 20) {
                    pages++
                    val page = history.callAuthorized(accountId, null, SwitchTask(19, history, continuation)::call) as HistoryPage
                    // Checked again after the blocking request, so a cancelled lookup drops the
                    // page it got.
                    if (cancelled.get()) {
                        return
                    }
                    val entryId = page.videoFeedbackTokens[videoId]
                    if (entryId == null) {
                        val next = page.nextShelfPage
                        // Only a token not seen before leads to another page.
                        if (next != null && seen.add(next)) {
                            continuation.element = next
                            continue
                        }
                        YouTubeHistoryService.throwUnavailable()
                    }
                    // Runs ActionRunner of kind 13 with the entry id on the same account, and the
                    // task ends after this request.
                    history.callAuthorized(accountId, null, ActionRunner(history, entryId, accountId, 13))
                    return
                }
                // Reached when 20 pages pass without a match, for example twenty pages each with a
                // fresh token; it reports the entry missing once unless the lookup was cancelled.
                if (!cancelled.get()) {
                    YouTubeHistoryService.throwUnavailable()
                }
            }

            3 -> {
                // Creates a private playlist, seeded with the video when one is given
                val accountId = value as String?
                val videoId = first as String?
                val title = second as String
                val requester = third as ActionsRequester
                val source = RequestSource.WRITE
                val signIn = YouTubeSignInService.instance()
                val startedAt = SystemClock.elapsedRealtime()
                // The account checks and the request all run while holding the sign-in service's
                // lock, so other code locking the same instance waits for them.
                synchronized(signIn) {
                    SystemClock.elapsedRealtime()
                    if (accountId == null || AccountKeys.keyFor(signIn.selectedAccount) != accountId) {
                        throw ContentException(ErrorKind.SIGN_IN_REQUIRED)
                    }
                    // The account must match both before and after checkAuth, and a null account
                    // id always fails.
                    signIn.checkAuth()
                    if (AccountKeys.keyFor(signIn.selectedAccount) != accountId) {
                        throw ContentException(ErrorKind.SIGN_IN_REQUIRED)
                    }
                    SystemClock.elapsedRealtime()
                    try {
                        // Values are escaped with JSONObject.quote; for title ab and no video, the
                        // body is "title":"ab","privacyStatus":"PRIVATE".
                        val videoIds = if (videoId != null) ",\"videoIds\":[" + JSONObject.quote(videoId) + "]" else null
                        val body = "\"title\":" + JSONObject.quote(title) + ",\"privacyStatus\":\"PRIVATE\"" + (videoIds ?: "")
                        val request = requester.playlistApi.value.createPlaylist(PostDataHelper.createQueryWeb(body)).request()
                        // The request built by the Retrofit service runs synchronously on its
                        // OkHttp client and blocks the calling thread, and use closes the
                        // response.
                        val client = requester.retrofit().callFactory() as OkHttpClient
                        client.newCall(request).execute().use { response ->
                            val playlistId = if (response.isSuccessful) {
                                response.body?.string()?.let { JSONObject(it).opt("playlistId") as? String }
                            } else {
                                null
                            }
                            // A failed status, an empty body, a missing, non-string or blank
                            // playlistId all end in UNAVAILABLE, and a body that is not JSON
                            // throws from JSONObject.
                            if (playlistId == null || playlistId.isBlank()) {
                                throw ContentException(ErrorKind.UNAVAILABLE)
                            }
                        }
                    } finally {
                        if (SystemClock.elapsedRealtime() - startedAt > 250L) {
                            source.toString()
                        }
                    }
                }
            }

            4 -> {
                val accountId = value as String?
                val manager = first as HistoryManagement
                val video = second as Video
                val anchor = third as View
                val pending = manager.activeKeys
                val account = (manager.repository as YouTubeContentRepository).accountState.current()
                // Skips when the account has changed or when a pending entry with a null video id
                // exists for this account.
                if (accountId == account?.id && !pending.contains(Pair(accountId, null))) {
                    val videoId = video.id
                    val key = Pair(accountId, videoId)
                    // add returns false when this account and video are already pending, so a
                    // repeated removal is ignored.
                    if (pending.add(key)) {
                        // generation is read before onRemoving and passed to the callback together
                        // with the key.
                        val generation = manager.selectedIndex
                        manager.onChange(videoId)
                        val callback = RowRefreshCallback(manager, key, accountId, video, generation, anchor)
                        val history = (manager.repository as YouTubeContentRepository).history
                        // Without an account, removal goes to local history when that is allowed,
                        // and success is reported right after the removal is queued, not when it
                        // finishes.
                        if (accountId == null) {
                            if (!history.canUseLocal(null)) {
                                callback(Result.failure(ContentException(ErrorKind.SIGN_IN_REQUIRED)))
                            } else {
                                val local = history.localHistory
                                local.executor.execute(DispatchTask(17, local, videoId))
                                callback(Result.success(Unit))
                            }
                        } else {
                            // When signed in, the runner gets the callback and a kind 2 lookup
                            // with a fresh cancellation flag.
                            history.runner.submit(callback, BrowseTask(AtomicBoolean(), history, accountId, videoId))
                        }
                    }
                }
            }

            5 -> {
                val host = first as OverlayHost
                val anchor = second as View
                val onSelect = third as VideoSelectionCallback
                val video = value as Video
                // A selection whose anchor's overlay is no longer showing is dropped.
                if (host.isShowing(anchor)) {
                    onSelect.invoke(video)
                }
            }

            else -> {
                val canRate = first as () -> Boolean
                val rater = second as RatingController
                val handler = third as PlayerActionHandler
                val anchor = value as View
                // The like is sent only when canRate returns true at run time.
                if (canRate()) {
                    rater.rate(ContentPair.LIKE, RatingResultAction(handler, 2), ViewAttachAction(anchor, 2))
                }
            }
        }
    }
}
