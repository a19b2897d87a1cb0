/*
 * Runs one of twenty-six small UI or data actions, chosen by an integer code, as a no-argument
 * function so it can be passed around as a callback or a background task. Each constructor stores
 * up to three objects and the code, and invoke() casts those objects back to the types that branch
 * expects. The branches cover account switching, sheet and popup dismissal, seeking, focus and
 * controls changes, guarded callbacks, and YouTube history, search, live-chat and feedback
 * requests. Some branches return a value for the caller, such as a search observable, a chat key
 * or a focus result. Branches that only act return Unit.
 */
package dev.prilaria.tv.account

import app.dispatch.put
import app.dispatch.remove
import dev.prilaria.tv.content.youtube.resolveOrder
import dev.prilaria.tv.content.youtube.fetchAccountsAsync
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.collections.SparseBooleanArrayBuilder
import app.dispatch.ComponentHolder
import app.lifecycle.backpress.TaskDispatcher
import app.socket.ChannelSearchSource
import com.dortevo.mediaserviceinterfaces.ContentService
import com.dortevo.mediaserviceinterfaces.MediaItemService
import com.dortevo.mediaserviceinterfaces.data.MediaItemMetadata
import com.dortevo.youtubeapi.common.helpers.PostDataHelper
import com.dortevo.youtubeapi.feedback.FeedbackApi
import com.dortevo.youtubeapi.service.YouTubeSignInService
import dev.prilaria.tv.ActionDispatchLambda
import dev.prilaria.tv.ActionLambda2
import dev.prilaria.tv.DispatchSupplier
import dev.prilaria.tv.MainActivityProvider
import dev.prilaria.tv.R
import dev.prilaria.tv.SwitchTask
import dev.prilaria.tv.browse.BrowseActionHandler
import dev.prilaria.tv.browse.BrowsePresenter
import dev.prilaria.tv.browse.CardFocusController
import dev.prilaria.tv.browse.ChannelAboutController
import dev.prilaria.tv.browse.Cue
import dev.prilaria.tv.browse.PlaylistEditPage
import dev.prilaria.tv.browse.VideoDetailPage
import dev.prilaria.tv.browse.VideoGridAdapter
import dev.prilaria.tv.browse.VideoMatcher
import dev.prilaria.tv.browse.ViewAttachAction
import dev.prilaria.tv.content.Account
import dev.prilaria.tv.content.CancelableJob
import dev.prilaria.tv.content.Chapter
import dev.prilaria.tv.content.Channel
import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.ContentFilterState
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.FeedbackRequest
import dev.prilaria.tv.content.HistoryControls
import dev.prilaria.tv.content.Notification
import dev.prilaria.tv.content.PairedSource
import dev.prilaria.tv.content.PlaybackSlot as RequestGuard
import dev.prilaria.tv.content.SearchFilter
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.content.youtube.AccountKeys
import dev.prilaria.tv.content.youtube.AccountSource
import dev.prilaria.tv.content.youtube.AccountSwitchTask
import dev.prilaria.tv.content.youtube.ActionsRequester
import dev.prilaria.tv.content.youtube.LiveChatPoller
import dev.prilaria.tv.content.youtube.LookupOwner
import dev.prilaria.tv.content.youtube.RequestSource
import dev.prilaria.tv.content.youtube.ResponseBuilder
import dev.prilaria.tv.content.youtube.SearchSectionsCall
import dev.prilaria.tv.content.youtube.SessionPair
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.content.youtube.YouTubeHistoryService
import dev.prilaria.tv.content.youtube.YouTubeStreamSource
import dev.prilaria.tv.content.youtube.YoutubeMappingFunction
import dev.prilaria.tv.focus.FocusList
import dev.prilaria.tv.library.HistoryManagement
import dev.prilaria.tv.library.LibraryPage
import dev.prilaria.tv.player.ControlsMode
import dev.prilaria.tv.player.DeferredAction2
import dev.prilaria.tv.player.PlayerControls2
import dev.prilaria.tv.player.PlayerSettingsMenu
import dev.prilaria.tv.player.QueueAdapter
import dev.prilaria.tv.player.SourceHolder
import dev.prilaria.tv.player.StreamResolveHandler
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.ui.FadeInterpolator
import dev.prilaria.tv.ui.RowSheet
import dev.prilaria.tv.ui.UiHelper
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import dev.prilaria.tv.player.config
import dev.prilaria.tv.player.engine

/**
 * Every field is fixed at construction, so one instance always runs the same branch on the same
 * objects. The casts in invoke() throw ClassCastException if an instance is built with objects
 * that don't match its code.
 */
class ActionRunner : () -> Any? {
    @JvmField
    val kind: Int
    @JvmField
    val host: Any?
    @JvmField
    val receiver: Any?
    @JvmField
    val payload: Any?

    constructor(sheet: RowSheet, receiver: Any?, payload: Any?, kind: Int) {
        this.kind = kind
        this.host = sheet
        this.receiver = receiver
        this.payload = payload
    }

    /**
     * The general form, with receiver before host. The code alone decides how invoke() reads the
     * three values.
     */
    constructor(receiver: Any?, host: Any?, payload: Any?, kind: Int) {
        this.kind = kind
        this.receiver = receiver
        this.host = host
        this.payload = payload
    }

    /**
     * Builds only a code-20 runner, which cancels the job held in pendingJob and detaches sheet
     * from history when the sheet is dismissed.
     */
    constructor(pendingJob: Ref.ObjectRef<Any?>, history: HistoryManagement, sheet: RowSheet) {
        this.kind = 20
        this.receiver = pendingJob
        this.payload = history
        this.host = sheet
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        val actionRunner = this
        when (actionRunner.kind) {
            0 -> {
                val page = actionRunner.receiver as AccountPage
                val sheet = actionRunner.host as RowSheet
                val item = actionRunner.payload as Account
                // The flag is set before any work starts, so a second invocation while it is still
                // set does nothing and never starts a second switch. This branch never clears the
                // flag.
                if (!page.dirty) {
                    page.dirty = true
                    sheet.hide()
                    val accounts = page.accounts
                    val handler = AccountResultHandler(
                        page,
                        2
                    )
                    val source = accounts as AccountSource
                    AccountSource.fetchAccountsAsync(
                        handler,
                        AccountSwitchTask(source, item, 0)
                    )
                }
                return Unit
            }
            1 -> {
                val cancelled = actionRunner.receiver as Ref.BooleanRef
                val sheet = actionRunner.host as RowSheet
                val job = actionRunner.payload as MainActivityProvider
                // The shared flag lets another callback cancel this action after it was scheduled.
                // Once cancelled, the sheet stays open and the job never runs.
                if (!cancelled.element) {
                    sheet.hide()
                    job()
                }
                return Unit
            }
            2 -> {
                val onStart = actionRunner.receiver as () -> Any?
                val page = actionRunner.host as BrowsePresenter
                val video = actionRunner.payload as Video
                // onStart runs before the playlist editor page is pushed, so anything it does is
                // finished first.
                onStart()
                ((page.hostProvider() as ComponentHolder)).pushPage(
                    PlaylistEditPage(
                        page.session,
                        video,
                        TaskDispatcher(2, page)::invoke
                    )
                    )
                return Unit
            }
            3 -> {
                val record = actionRunner.receiver as (VideoMatcher) -> Any?
                val meta = actionRunner.host as Video
                val request = actionRunner.payload as FeedbackRequest
                // Prefers the channel id from the feedback request and falls back to the video's
                // own channel when the request has none.
                record.invoke(
                    VideoMatcher(
                        meta,
                        true,
                        request.channelId ?: meta.channelId
                    )
                )
                return Unit
            }
            4 -> {
                val toggle = actionRunner.receiver as View
                val page = actionRunner.host as BrowsePresenter
                val selection = actionRunner.payload as Channel
                // Both checks must pass, because the popup is anchored to the toggle view. A
                // hidden or detached toggle means no popup.
                if (!((!toggle.isShown) || (!toggle.isAttachedToWindow))) {
                    page.showChannelPopup(selection, toggle)
                }
                return Unit
            }
            5 -> {
                val index = actionRunner.receiver as CardFocusController
                val info = actionRunner.host as (() -> Any?)?
                val videoText = actionRunner.payload as View
                // The stored card and focus state are cleared on every run, even when the callback
                // below is skipped.
                index.focusedCard = null
                index.focusState = null
                // The callback runs only if the view still has focus, its window has focus, it is
                // shown, and a callback was supplied. Otherwise only the reset above takes effect.
                if ((((!((!videoText.isFocused) || (!videoText.hasWindowFocus()))) && (videoText.isShown)) && info != null)) {
                    info.invoke()
                }
                return Unit
            }
            6 -> {
                val row = actionRunner.receiver as VideoGridAdapter
                val holder = actionRunner.host as androidx.recyclerview.widget.RecyclerView.ViewHolder
                val id2 = actionRunner.payload as String
                val idx = holder.bindingAdapterPosition
                val candidate = row.items.getOrNull(idx)
                // The item at the holder's position counts only if its selected id still equals
                // the id captured earlier. If the list changed and another item now sits at that
                // index, or the index is out of range, nothing opens.
                val it = if ((candidate == null)) null else if ((row.idSelector.invoke(candidate) != id2)) null else candidate
                if (it != null) {
                    val onOpen = row.onVideoOpen
                    if (onOpen != null) {
                        onOpen.invoke(it as Video)
                    }
                }
                return Unit
            }
            7 -> {
                val controller = actionRunner.receiver as ChannelAboutController
                val button = actionRunner.host as View
                val text = actionRunner.payload as String
                // attachToRoot is false, so the panel only takes layout parameters from the
                // overlay container. OverlayHost.showPanel decides where it is actually added.
                val panel =
                    android.view.LayoutInflater.from(controller.context)
                            .inflate(
                                R.layout.view_text_sheet,
                                controller.overlays,
                                false
                            )
                panel.findViewById<TextView>(R.id.title)
                        .setText(controller.navigator() as CharSequence)
                panel.findViewById<TextView>(R.id.body).setText(text)
                val scroll = panel.findViewById<View>(R.id.scroll)
                // The focus ring goes on the scroll container, which is also the view handed to
                // ViewAttachAction below.
                FadeInterpolator.applyFocusRing(scroll)
                // The panel is anchored to the button that opened it. The code-7 SwitchTask gets
                // the controller and the button for when the panel closes.
                OverlayHost.showPanel(
                    controller.overlays,
                    panel,
                    button,
                    ViewAttachAction(scroll, 0),
                    null,
                    SwitchTask(
                        7,
                        controller,
                        button
                    ),
                    false,
                    104
                )
                return Unit
            }
            8 -> {
                val sheet = actionRunner.host as RowSheet
                val handler = actionRunner.receiver as BrowseActionHandler
                val cue = actionRunner.payload as Cue
                // The sheet is hidden before the handler gets the cue position in milliseconds, so
                // the seek happens with the sheet already gone.
                sheet.hide()
                handler.invoke(cue.positionMs)
                return Unit
            }
            9 -> {
                val sheet = actionRunner.host as RowSheet
                val page = actionRunner.receiver as VideoDetailPage
                val chapter = actionRunner.payload as Chapter
                sheet.hide()
                // Seeks the page's current video to the chapter start in milliseconds, after the
                // chapter sheet has closed.
                page.player.seekTo(page.resolveVideo(), chapter.startMs)
                return Unit
            }
            10 -> {
                val guard = actionRunner.receiver as RequestGuard
                val callback = actionRunner.host as ActionLambda2
                val playlist = actionRunner.payload
                // The guard's active flag lets the caller cancel delivery: once it is inactive,
                // the result is dropped and the callback never runs.
                if (guard.active) {
                    callback.invoke(playlist)
                }
                return Unit
            }
            11 -> {
                val repository = actionRunner.receiver as PairedSource
                val context = actionRunner.host as ActionDispatchLambda
                // Wraps the stored raw value again; a stored failure stays a failure.
                var result = Result.success(actionRunner.payload)
                // Nothing is delivered once the paired source is inactive, so a stale lookup can't
                // reach the handler.
                if (repository.enabled) {
                    val callback = (context.captureA as StreamResolveHandler) as (Any?) -> Any?
                    val streams = context.captureC as YouTubeStreamSource
                    val owner = context.captureB as LookupOwner
                    val filter = context.captureD as ContentFilterState
                    // When the stream source still matches this owner, the lookup is cached with
                    // the filter and the cached form is delivered. When it doesn't match, a
                    // sign-in-required failure replaces the result, so the handler always gets
                    // exactly one Result.
                    if (streams.isAccountCurrent(owner)) {
                        result = result.map { streams.cacheLookupResult(it as SessionPair, filter) }
                    } else {
                        result = Result.failure(YouTubeStreamSource.signInRequiredError())
                    }
                    callback.invoke(result)
                }
                return Unit
            }
            12 -> {
                val task = actionRunner.receiver as PairedSource
                val request = actionRunner.host as ActionDispatchLambda
                val res = actionRunner.payload
                // Same guard as code 11, without any transformation. The dispatch lambda gets the
                // raw payload only while the task is active.
                if (task.enabled) {
                    request.invoke(res)
                }
                return Unit
            }
            13 -> {
                val history = actionRunner.receiver as YouTubeHistoryService
                val entryId = actionRunner.host as String
                val cacheKey = actionRunner.payload as String
                // The cache entry is removed only after sendFeedback returns. If sendFeedback
                // throws, the entry stays.
                history.sendFeedback(entryId)
                YouTubeHistoryService.SIGN_IN_CACHE.remove(cacheKey)
                return Unit
            }
            14 -> {
                val history = actionRunner.receiver as YouTubeHistoryService
                val account = actionRunner.host as String
                val flags = actionRunner.payload as SparseBooleanArrayBuilder
                // The history page is fetched before the sign-in check. The check then uses the
                // account string that also keys the cache entry.
                val historyPage = history.fetchHistoryPage(null)
                history.requireSignedIn(account)
                YouTubeHistoryService.SIGN_IN_CACHE.put(
                    account,
                    YouTubeHistoryService.resolveOrder(
                        historyPage
                    ),
                    flags,
                    false
                )
                // Rebuilds the order from the same page that was cached. The clear control is
                // offered only when the page carries a clear-feedback token.
                return HistoryControls(
                    YouTubeHistoryService.resolveOrder(
                        historyPage
                    ),
                    (historyPage?.clearFeedbackToken != null)
                )
            }
            15 -> {
                val source = actionRunner.receiver as LiveChatPoller
                val builder = actionRunner.host as ResponseBuilder
                val id = actionRunner.payload as String
                // A session that is no longer current ends the call with the builder's unavailable
                // error instead of fetching metadata.
                if (!source.isSessionCurrent()) {
                    throw ResponseBuilder.unavailableError(
                        builder
                    )
                } else {
                    // Blocks on the metadata observable for this id and falls back to an empty
                    // string when the metadata has no chat key.
                    return (((builder.cache() as MediaItemService).getMetadataObserve(id)
                        .blockingFirst() as MediaItemMetadata).liveChatKey
                        ?: "")
                }
            }
            16 -> {
                val source = actionRunner.receiver as ChannelSearchSource
                val query = actionRunner.payload as String
                val id2 = actionRunner.host as String
                val service = (source.serviceProvider as DispatchSupplier).execute() as ContentService
                // JSON-escape both values and strip the surrounding quotes.
                val quotedQuery = JSONObject.quote(query)
                // For example, the query a"b quotes to "a\"b", and taking characters 1 up to the
                // last index leaves a\"b. That form can then sit inside a JSON string literal
                // built elsewhere.
                val escapedQuery = quotedQuery.substring(1, quotedQuery.lastIndex)
                val quotedId = JSONObject.quote(id2)
                val escapedId = quotedId.substring(1, quotedId.lastIndex)
                return service.getChannelSearchObserve(
                    escapedQuery,
                    escapedId
                ).map(YoutubeMappingFunction(25))
            }
            17 -> {
                val filter = actionRunner.receiver as SearchFilter
                val source = actionRunner.host as ChannelSearchSource
                val query = actionRunner.payload as String
                // Only the default filter uses the plain search call. Any other filter goes
                // through SearchSectionsCall, which gets the source, the query and the filter.
                if (filter == SearchFilter.DEFAULT) {
                    return ((source.serviceProvider as DispatchSupplier).execute() as ContentService).getSearchObserve(
                        query,
                        256
                    )
                } else {
                    return io.reactivex.Observable.fromCallable(SearchSectionsCall(source, query, filter))
                }
            }
            18 -> {
                val ownerId = actionRunner.receiver as String?
                val feedbackToken = actionRunner.host as String
                val service = actionRunner.payload as ActionsRequester
                val priority = RequestSource.WRITE
                val sign = YouTubeSignInService.instance()
                val started = android.os.SystemClock.elapsedRealtime()
                // All account checks and the request run while holding the sign-in service's lock.
                // Other code that synchronizes on the same instance can't run in the middle.
                synchronized(sign) {
                    android.os.SystemClock.elapsedRealtime()
                    // A missing owner, or one that differs from the selected account, fails at
                    // once with SIGN_IN_REQUIRED.
                    if (ownerId == null || AccountKeys.keyFor(sign.selectedAccount) != ownerId) {
                        throw ContentException(ErrorKind.SIGN_IN_REQUIRED)
                    }
                    sign.checkAuth()
                    // The owner is checked again after checkAuth, so the request goes out only if
                    // the selected account still matches.
                    if (AccountKeys.keyFor(sign.selectedAccount) != ownerId) {
                        throw ContentException(ErrorKind.SIGN_IN_REQUIRED)
                    }
                    android.os.SystemClock.elapsedRealtime()
                    try {
                        // JSONObject.quote adds the quotes, so a token abc gives the fragment
                        // "feedbackTokens":["abc"].
                        val builder = PostDataHelper.createQueryTV("\"feedbackTokens\":[${
                            JSONObject.quote(feedbackToken)
                        }]")
                        val feedback =
                            (service.modelLazy.value as FeedbackApi).setNotInterested(builder).request()
                        // use closes the response whether the check below passes or throws.
                        ((service.headerProvider() as retrofit2.Retrofit).callFactory() as okhttp3.OkHttpClient)
                            .newCall(feedback).execute().use { resp ->
                            var ok = false
                            if (resp.isSuccessful) {
                                val body = resp.body
                                val processed = if (body != null) {
                                    // Success needs feedbackResponses[0].isProcessed to be exactly
                                    // true. A missing body, array, object or field counts as not
                                    // processed.
                                    JSONObject(body.string()).optJSONArray("feedbackResponses")
                                        ?.optJSONObject(0)?.optBoolean("isProcessed") == true
                                } else {
                                    false
                                }
                                if (processed) {
                                    ok = true
                                }
                            }
                            // Any response that isn't confirmed as processed throws UNAVAILABLE,
                            // so a normal return means the server accepted the feedback.
                            if (!ok) {
                                throw ContentException(ErrorKind.UNAVAILABLE)
                            }
                        }
                    } finally {
                        if ((android.os.SystemClock.elapsedRealtime() - started) > 250L) {
                            priority.toString()
                        }
                    }
                }
                return Unit
            }
            19 -> {
                val focused = actionRunner.receiver as Ref.BooleanRef
                val seeking = actionRunner.host as Ref.BooleanRef
                val text = actionRunner.payload as Ref.ObjectRef<*>
                var handled = false
                // Returns true when the view is focused, without touching anything. Otherwise it
                // returns true only if seeking was set, which it clears before passing the
                // history_clear string id to the stored callback.
                if (!focused.element) {
                    if (seeking.element) {
                        seeking.element = false
                        (text.element as (Any?) -> Any?).invoke(R.string.history_clear)
                        handled = true
                    }
                } else {
                    handled = true
                }
                // False only when the view is unfocused and seeking was not set, so the caller can
                // treat the event as unhandled.
                return handled
            }
            20 -> {
                val span = actionRunner.receiver as Ref.ObjectRef<Any?>
                val history = actionRunner.payload as HistoryManagement
                val sheet = actionRunner.host as RowSheet
                ((span.element as CancelableJob?))?.cancel()
                span.element = null
                // The reference is cleared only if it still points at this sheet, so a newer sheet
                // that replaced it stays attached.
                if ((history.sheet === sheet)) {
                    history.sheet = null
                }
                return Unit
            }
            21 -> {
                val notification = actionRunner.receiver as Notification
                val page = actionRunner.host as LibraryPage
                val picker = actionRunner.payload as View
                val owner = notification.owner
                // One key per owner and video id. pendingKeys.add returns false for a key already
                // present, which blocks a second request for the same notification.
                val key = Pair(owner, notification.video.id)
                val source = page.source
                val current = (source as YouTubeContentRepository).accountStore.currentAccount()
                // The owner must equal the current account's id. When there is no current account,
                // this holds only for a null owner. The key is added only after the owner check
                // passes.
                if ((((owner == current?.id) && (page.pendingKeys.add(key))))) {
                    val task = ActionDispatchLambda(
                        page,
                        key,
                        notification,
                        picker,
                        8
                    )
                    val repo = source.commentsRepository
                    // The dispatch lambda runs on the comments repository's executor. The code-22
                    // SwitchTask gets the notification and the repository as its follow-up.
                    repo.executor.runAsyncSupplier(
                        task::invoke, SwitchTask(22, notification, repo)
                    )
                }
                return Unit
            }
            22 -> {
                val monitor = actionRunner.receiver as DeferredAction2
                val menu = actionRunner.host as PlayerSettingsMenu
                val mode = actionRunner.payload as ControlsMode
                // The monitor runs first, before the controls state is changed below.
                monitor()
                val holder = menu.playbackController as SourceHolder
                val controls = menu.controlsView as PlayerControls2
                // The state changes only when the engine config doesn't lock the controls and the
                // mode actually differs, so setting the same mode twice does nothing.
                if ((((!(holder.source.engine.config.controlsLocked)) && (controls.controlsState != mode)))) {
                    PlayerControls2.setControlsState(
                        controls,
                        mode
                    )
                }
                // In FULL mode, focus moves to the play button unless the player layer already
                // holds focus.
                if ((((controls.controlsState == ControlsMode.FULL) && (!(controls.playerLayer.hasFocus()))))) {
                    controls.playButton.requestFocus()
                }
                // The auto-hide timer is rescheduled on every run, even when the state was left
                // unchanged.
                controls.scheduleAutoHide()
                return Unit
            }
            23 -> {
                val list = actionRunner.receiver as FocusList
                val queue = actionRunner.host as QueueAdapter
                val videoIdProvider = actionRunner.payload as () -> Any?
                return list.requestFocusAt(queue.indexOfVideo(videoIdProvider() as String))
            }
            24 -> {
                val handler = actionRunner.receiver as () -> Any?
                val sheet = actionRunner.host as RowSheet
                val root = actionRunner.payload as View
                // The clearing handler runs before the sheet hides and the confirmation toast
                // appears on the root view.
                handler.invoke()
                sheet.hide()
                UiHelper.showToast(root, R.string.privacy_cleared)
                return Unit
            }
            else -> {
                val panel = actionRunner.receiver as View
                val target = actionRunner.host as View
                val extra = actionRunner.payload as View
                // The double negation amounts to panel.isFocused. The transition starts only from
                // a focused panel, and any code above 24 lands here.
                if (!(!(panel.isFocused))) {
                    FadeInterpolator.transition(panel, target, true, extra)
                }
                return Unit
            }
        }
    }
}

/** The action runner under the names some callers use. */
typealias ThreeArgAction = ActionRunner
typealias PageAction = ActionRunner

/** The result delivery to a waiter (kinds 11 and 12), under the name some callers use. */
typealias Delivery = ActionRunner
