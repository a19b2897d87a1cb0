/*
 * Packs several browse-screen callbacks into one function object: the integer kind picks the
 * branch of invoke, and the five untyped slots, first to fifth, hold the values that branch casts
 * back out. The typed constructors fill the slots in the layout their kind expects, while the
 * generic ones leave the layout to the caller. Kinds 4 and 5 run blocking reads while holding the
 * sign-in service's monitor, checking the selected account before and after checkAuth. The other
 * kinds consume a finished Result, a flag or an id and update shared UI or sender state, most only
 * while the active account still matches the one captured at creation.
 */
package dev.prilaria.tv.browse

import android.os.SystemClock
import android.view.View
import com.dortevo.youtubeapi.common.helpers.PostDataHelper
import com.dortevo.youtubeapi.service.YouTubeSignInService
import dev.prilaria.tv.R
import dev.prilaria.tv.account.SignInPage
import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.FeedType
import dev.prilaria.tv.content.ItemPage
import dev.prilaria.tv.content.PanelInfo
import dev.prilaria.tv.content.ContentCategory as Section
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.content.VideoListReporter
import dev.prilaria.tv.content.youtube.AccountKeys
import dev.prilaria.tv.content.youtube.ActionsRequester
import dev.prilaria.tv.content.youtube.LoungeScreen as PendingReport
import dev.prilaria.tv.content.youtube.CancellationToken as ReadScope
import dev.prilaria.tv.content.youtube.Report as ReportEntry
import dev.prilaria.tv.content.youtube.LoungeConnection as ReportSender
import dev.prilaria.tv.content.youtube.RequestSource
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.content.youtube.YouTubeResponseParser
import dev.prilaria.tv.content.youtube.parsePanel
import dev.prilaria.tv.player.PlaybackSnapshot as PlaybackItem
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.shell.isOpenOn
import dev.prilaria.tv.ui.HudToast
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import app.dispatch.ComponentHolder as FeedClient
import com.dortevo.mediaserviceinterfaces.data.MediaItem

/** Browse callbacks that share one class; [kind] selects which one runs. */
class BrowseTask2 : (Any?) -> Any? {
    /**
     * Selects the branch of invoke; 0 to 5 have their own branches and any other value falls to
     * the overlay-selection branch.
     */
    @JvmField val kind: Int
    /**
     * The slots have no fixed meaning, and each kind reads them with its own casts, so a value put
     * in the wrong slot fails with ClassCastException only when invoke runs.
     */
    @JvmField val first: Any?
    @JvmField val second: Any?
    @JvmField val third: Any?
    @JvmField val fourth: Any?
    @JvmField val fifth: Any?

    constructor(
        switcher: SectionSwitcher, accountId: String?, section: Section, previous: Section,
        onFailure: () -> Unit,
    ) {
        // Kind 2 reads the switcher from first, the section from second, the account from third,
        // the failure callback from fourth and the previous section from fifth, which is why the
        // assignments are not in argument order.
        kind = 2
        first = switcher
        third = accountId
        second = section
        fifth = previous
        fourth = onFailure
    }

    constructor(
        host: OverlayHost, anchor: View?, options: () -> List<Video>, selectedId: () -> String?,
        onSelect: (Video) -> Unit,
    ) {
        // Kind 6 has no branch of its own and reaches the else branch of invoke, which reads these
        // same slots, for example the selected-id supplier from second and the anchor from fifth.
        kind = 6
        first = host
        fifth = anchor
        fourth = options
        second = selectedId
        third = onSelect
    }

    /**
     * Takes the slots in positional order, so the caller must already match the layout of the
     * chosen kind.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, fifth: Any?, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
    }

    constructor(
        accountId: String?, feedClient: FeedClient, browseId: String?, onPage: (MediaItem) -> Any?,
        onCancel: () -> Any?,
    ) {
        // Kind 4 builds the feed read that runs under the sign-in lock.
        kind = 4
        third = accountId
        first = feedClient
        second = browseId
        fifth = onPage
        fourth = onCancel
    }

    /**
     * Same as the positional constructor except that the text goes into third, the slot every
     * account-checking kind reads as the account id.
     */
    constructor(text: String?, first: Any?, second: Any?, fourth: Any?, fifth: Any?, kind: Int) {
        this.kind = kind
        third = text
        this.first = first
        this.second = second
        this.fourth = fourth
        this.fifth = fifth
    }

    @Suppress("UNCHECKED_CAST")
    private fun readPanel(arg: Any?): Any? {
        // Runs the kind 5 read, which fetches one panel for an account and parses it; a cancel can
        // arrive through the AtomicBoolean in first or through the Call published in fifth.
        val accountId = third as String?
        val cancelled = first as AtomicBoolean
        val panel = second as PanelInfo
        val requester = fourth as ActionsRequester
        val callRef = fifth as AtomicReference<Call?>
        val scope = arg as ReadScope
        val source = RequestSource.FEEDBACK
        val service = YouTubeSignInService.instance()
        val startedAt = SystemClock.elapsedRealtime()
        // Holding the service monitor serializes this read with the other sign-in-guarded reads,
        // so no other such read can run between the account checks and the request.
        return synchronized(service!!) {
            scope.throwIfCancelled()
            SystemClock.elapsedRealtime()
            // A null account id, or one that differs from the selected account's key, fails before
            // any network work.
            if (accountId == null || AccountKeys.keyFor(service.selectedAccount) != accountId) {
                throw ContentException(ErrorKind.SIGN_IN_REQUIRED)
            }
            service.checkAuth()
            // The key is compared again after checkAuth, so a selected account that differs after
            // that call still aborts the read.
            if (AccountKeys.keyFor(service.selectedAccount) != accountId) {
                throw ContentException(ErrorKind.SIGN_IN_REQUIRED)
            }
            scope.throwIfCancelled()
            SystemClock.elapsedRealtime()
            try {
                // A cancel flagged before the request is built ends the read as UNAVAILABLE.
                if (cancelled.get()) {
                    throw ContentException(ErrorKind.UNAVAILABLE)
                }
                // panelId and params are escaped with JSONObject.quote, so any quotes in them stay
                // inside the JSON string values.
                val body = PostDataHelper.createQueryTV(
                    "\"panelId\":" + JSONObject.quote(panel.panelId) +
                        ",\"params\":" + JSONObject.quote(panel.params),
                )
                val request = Request.Builder()
                    .url("https://www.youtube.com/youtubei/v1/get_panel")
                    .header(
                        "User-Agent",
                        "Mozilla/5.0 (Linux armeabi-v7a; Android 7.1.2; Fire OS 6.0) Cobalt/22.lts.3.306369-gold (unlike Gecko) v8/8.8.278.8-jit gles Starboard/13, Amazon_ATV_mediatek8695_2019/NS6294 (Amazon, AFTMM, Wireless) com.amazon.firetv.youtube/22.3.r2.v66.0",
                    )
                    .header("Referer", "https://www.youtube.com/tv")
                    .method("POST", RequestBody.create(ActionsRequester.JSON, body))
                    .build()
                val call = (requester.retrofit().callFactory() as OkHttpClient).newCall(request)
                // Publishing the call lets another thread cancel it through the shared reference
                // while execute blocks.
                callRef.set(call)
                try {
                    // The flag is checked again after publishing, which covers a cancel that
                    // arrived between the first check and set; OkHttp then fails execute with an
                    // IOException.
                    if (cancelled.get()) {
                        call.cancel()
                    }
                    // use closes the response whether parsing returns or throws.
                    call.execute().use { response ->
                        val responseBody = response.body
                        // A non-2xx status or a missing body becomes UNAVAILABLE instead of
                        // reaching the parser.
                        if (!response.isSuccessful || responseBody == null) {
                            throw ContentException(ErrorKind.UNAVAILABLE)
                        }
                        YouTubeResponseParser.parsePanel(responseBody.string(), accountId)
                    }
                } finally {
                    // Cleared in finally so that a later cancel through the reference never
                    // targets a finished call.
                    callRef.set(null)
                }
            } finally {
                // Reads slower than 250 ms in total count as slow.
                if (SystemClock.elapsedRealtime() - startedAt + scope.startTime > 250L) {
                    source.toString()
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg: Any?): Any? = when (kind) {
        // Feedback result: the entry keyed by second is removed from pendingFeedback before the
        // account check, so it is cleared even when the account has changed.
        0 -> {
            val actions = first as BrowseActions
            val accountId = third as String?
            val onSuccess = fourth as () -> Unit
            val anchor = fifth as View
            val result = arg as Result<*>
            actions.pendingFeedback.remove(second)
            val account = actions.repository.accountState.value
            // Neither the success callback nor the failure toast runs unless the active account is
            // still the one the request was made for.
            if (account?.id == accountId) {
                if (result.isSuccess) {
                    onSuccess()
                } else if (anchor.isAttachedToWindow && anchor.isShown) {
                    HudToast.show(anchor, R.string.feedback_failed)
                }
            }
            Unit
        }
        // Feed result for a sign-in page, delivered only if both the page and the repository's
        // current account still match the request's id.
        1 -> {
            val id = third as String?
            val page = first as SignInPage
            val feedType = second as FeedType
            val continuation = fourth as String?
            val onResult = fifth as (Result<ItemPage>) -> Unit
            val result = arg as Result<ItemPage>
            if (id == page.accountId) {
                val account = (page.repository as YouTubeContentRepository).accountState.value
                if (id == account?.id) {
                    // Only the first page of the recommended feed is cached, keyed by account id;
                    // continuation pages and failures leave the cache as it was.
                    if (feedType == FeedType.RECOMMENDED && continuation == null) {
                        val loaded = result.getOrNull()
                        if (loaded != null) {
                            (page.recommendationsCache as VideoListReporter).report(id, loaded.items as List<Video>)
                        }
                    }
                    onResult(result)
                }
            }
            Unit
        }
        // Section switch result: loading and pendingCall are reset before the account check, so
        // the switcher is idle whatever the outcome.
        2 -> {
            val switcher = first as SectionSwitcher
            val accountId = third as String?
            val section = second as Section
            val previous = fifth as Section
            val onFailure = fourth as () -> Unit
            val result = arg as Result<*>
            switcher.loading = false
            switcher.pendingCall = null
            val account = (switcher.repository as YouTubeContentRepository).accountState.value
            if (account?.id == accountId) {
                // current is set before onChanged and onSwitched run, so both see the new section,
                // and previous is passed alongside it.
                if (result.isSuccess) {
                    switcher.current = section
                    switcher.onChanged()
                    switcher.onSwitched(previous, section)
                } else {
                    onFailure()
                }
            }
            Unit
        }
        // Report completion: the entry's duration is added to the report, and an arg of true asks
        // for the in-flight call to be cancelled.
        3 -> {
            val report = first as PendingReport
            val entry = second as ReportEntry
            val item = third as PlaybackItem
            val sender = fourth as ReportSender
            val call = fifth as Call?
            val cancel = arg as Boolean
            report.elapsedMs += entry.durationMs.toLong()
            if (report.events.isNotEmpty()) {
                report.lastItem = item
            }
            sender.busy = false
            // The cancel only acts while the captured call is still the sender's current one, so a
            // newer call is never dropped by a stale callback.
            if (cancel && call != null && sender.currentCall === call) {
                sender.currentCall = null
                sender.calls.remove(call)
                call.cancel()
                sender.scheduleNext()
            }
            // Once busy is cleared, the report is sent again if the sender still has queued work.
            if (sender.hasQueued()) {
                sender.send(report)
            }
            Unit
        }
        // Feed read with the same lock and account checks as readPanel; paging is then handed to
        // fetchFeed.
        4 -> {
            val accountId = third as String?
            val feedClient = first as FeedClient
            val browseId = second as String?
            val onPage = fifth as (MediaItem) -> Any?
            val onCancel = fourth as () -> Any?
            val scope = arg as ReadScope
            val source = RequestSource.FEED
            val service = YouTubeSignInService.instance()
            val startedAt = SystemClock.elapsedRealtime()
            synchronized(service!!) {
                scope.throwIfCancelled()
                SystemClock.elapsedRealtime()
                if (accountId == null || AccountKeys.keyFor(service.selectedAccount) != accountId) {
                    throw ContentException(ErrorKind.SIGN_IN_REQUIRED)
                }
                service.checkAuth()
                if (AccountKeys.keyFor(service.selectedAccount) != accountId) {
                    throw ContentException(ErrorKind.SIGN_IN_REQUIRED)
                }
                scope.throwIfCancelled()
                SystemClock.elapsedRealtime()
                try {
                    // The value of fetchFeed becomes the result of invoke, because try and
                    // synchronized both yield their last expression.
                    feedClient.loadGroupFromSession(browseId, onPage, accountId, true, onCancel)
                } finally {
                    if (SystemClock.elapsedRealtime() - startedAt + scope.startTime > 250L) {
                        source.toString()
                    }
                }
            }
        }
        5 -> readPanel(arg)
        else -> {
            // Overlay choice: arg is a video id, and it is ignored unless the overlay is still
            // open on this anchor.
            val host = first as OverlayHost
            val anchor = fifth as View?
            val options = fourth as () -> List<Video>
            val selectedId = second as () -> String?
            val onSelect = third as (Video) -> Unit
            val id = arg as String
            // anchor!! throws if the callback was built without an anchor.
            if (host.isOpenOn(anchor!!)) {
                // An id that is not among the current options leaves the overlay open.
                val video = options().firstOrNull { it.id == id }
                if (video != null) {
                    host.dismiss()
                    // Any known id closes the overlay, but onSelect runs only for a new selection;
                    // for example, picking the already selected video just dismisses.
                    if (selectedId() != id) {
                        onSelect(video)
                    }
                }
            }
            Unit
        }
    }
}
