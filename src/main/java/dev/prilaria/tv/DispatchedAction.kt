/*
 * Bundles many small callbacks into one function object: the integer kind fixed at construction
 * picks a branch of invoke, which casts receiver and argument to the types that branch expects and
 * acts on them. Most branches return Unit, while a few return a value: a resolved string, a chat
 * fetch result, a sorted channel list or a segment list. Several branches work on shared state.
 * The account-change branches reset feeds, subscriptions and the live chat poller, and the poll
 * branch compares session token identity so that a poll started under an old session does not
 * report. Callers must pair each kind with the right receiver and argument types, or the casts
 * throw ClassCastException.
 */
package dev.prilaria.tv

import android.os.Handler
import android.os.SystemClock
import android.view.View

import com.dortevo.youtubeapi.service.YouTubeSignInService

import dev.prilaria.tv.account.SignInPage as AccountPage
import dev.prilaria.tv.browse.PlaylistOptions as BrowseService
import dev.prilaria.tv.browse.ChannelAboutController
import dev.prilaria.tv.browse.CommentSheet
import dev.prilaria.tv.browse.ContentInfo
import dev.prilaria.tv.browse.VideoMatcher as FeedOpenRequest
import dev.prilaria.tv.browse.FeedState
import dev.prilaria.tv.browse.SaveToPlaylistPresenter
import dev.prilaria.tv.browse.ShelfBinder
import dev.prilaria.tv.browse.SubscriptionsPage
import dev.prilaria.tv.content.Channel as ChannelEntry
import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.ContinuationMode
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.ItemsState
import dev.prilaria.tv.content.ListPair
import dev.prilaria.tv.content.LiveMessage
import dev.prilaria.tv.content.LoadState2
import dev.prilaria.tv.content.Notification as NotificationAck
import dev.prilaria.tv.content.PlaybackSlot
import dev.prilaria.tv.content.PlaylistChoice
import dev.prilaria.tv.content.SegmentCategory
import dev.prilaria.tv.content.SegmentList
import dev.prilaria.tv.content.TextResolver
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.content.youtube.AccountKeys
import dev.prilaria.tv.content.youtube.ContentServiceAccess
import dev.prilaria.tv.content.youtube.YouTubeHistoryService as LiveChatPoller
import dev.prilaria.tv.content.youtube.LoungeConnection
import dev.prilaria.tv.content.youtube.LoungeScreen
import dev.prilaria.tv.content.youtube.MediaItemHolder
import dev.prilaria.tv.content.youtube.PostRequestClient
import dev.prilaria.tv.content.youtube.RequestSource
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.content.youtube.YouTubeHistoryService
import dev.prilaria.tv.content.youtube.YouTubeResponseParser
import dev.prilaria.tv.content.youtube.YoutubeMappingFunction
import dev.prilaria.tv.content.youtube.parseSegments
import dev.prilaria.tv.content.youtube.reconnect
import dev.prilaria.tv.player.PlayOrder
import dev.prilaria.tv.player.PlaybackController
import dev.prilaria.tv.player.PlayerSettingsMenu
import dev.prilaria.tv.player.ProgressTicker
import dev.prilaria.tv.player.RelatedLoader
import dev.prilaria.tv.player.PlayerMenuItem as SettingsPage
import app.dispatch.DispatchTask2 as DispatchedRunnable
import dev.prilaria.tv.shell.RailDestination
import dev.prilaria.tv.ui.ColorSampler
import dev.prilaria.tv.ui.Effects
import dev.prilaria.tv.ui.Glow
import dev.prilaria.tv.ui.Popup

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.MessageDigest

import kotlin.jvm.internal.Ref

import org.json.JSONObject

import session.SessionTask
import slot.Slot
import sorting.EntryComparator
import app.collections.SparseBooleanArrayBuilder as SessionToken
import app.collections.value
import app.dispatch.report
import app.dispatch.reset
import dev.prilaria.tv.account.lastAccountId
import dev.prilaria.tv.account.loadTask
import dev.prilaria.tv.account.tabs
import dev.prilaria.tv.browse.FOCUSED_STATE
import dev.prilaria.tv.browse.applyState
import dev.prilaria.tv.browse.bind
import dev.prilaria.tv.browse.loaded
import dev.prilaria.tv.browse.order
import dev.prilaria.tv.browse.showCount
import dev.prilaria.tv.browse.subscription
import dev.prilaria.tv.content.observe
import dev.prilaria.tv.browse.clearSelection
import dev.prilaria.tv.browse.continuationToken
import dev.prilaria.tv.browse.current
import dev.prilaria.tv.browse.focusCurrent
import dev.prilaria.tv.browse.grid
import dev.prilaria.tv.browse.loader
import dev.prilaria.tv.browse.pendingItems
import dev.prilaria.tv.browse.pendingSelection
import dev.prilaria.tv.browse.refreshHeader
import dev.prilaria.tv.browse.reload
import dev.prilaria.tv.browse.repository
import dev.prilaria.tv.browse.requestRelayout
import dev.prilaria.tv.browse.restorePosition
import dev.prilaria.tv.browse.selectedIndex
import dev.prilaria.tv.browse.setLoading
import dev.prilaria.tv.content.accountId
import dev.prilaria.tv.content.cancel
import dev.prilaria.tv.content.clear
import dev.prilaria.tv.content.exhausted
import dev.prilaria.tv.content.load
import dev.prilaria.tv.content.requested
import dev.prilaria.tv.content.tokens
import dev.prilaria.tv.content.youtube.accountIdSource
import dev.prilaria.tv.content.youtube.copy
import dev.prilaria.tv.content.youtube.fetch
import dev.prilaria.tv.content.youtube.finish
import dev.prilaria.tv.content.youtube.isLive
import dev.prilaria.tv.content.youtube.key
import dev.prilaria.tv.content.youtube.lastPollAt
import dev.prilaria.tv.content.youtube.liveChat
import dev.prilaria.tv.content.youtube.map
import dev.prilaria.tv.content.youtube.order
import dev.prilaria.tv.content.youtube.pending
import dev.prilaria.tv.content.youtube.requestCache
import dev.prilaria.tv.content.youtube.start
import dev.prilaria.tv.content.youtube.tracker
import dev.prilaria.tv.shell.refresh

/**
 * Shared callback body; [kind] selects which action runs on [receiver] and [argument].
 */
class DispatchedAction(
    @JvmField val kind: Int,
    @JvmField val receiver: Any?,
    @JvmField val argument: Any?
) : () -> Any? {

    /**
     * Secondary constructor with argument first and activity second; it reorders them so the
     * activity becomes the receiver, as every MainActivity branch below expects.
     */
    constructor(argument: Any?, activity: MainActivity, kind: Int) : this(kind, activity, argument)

    /**
     * The unchecked casts to function types and Ref holders cannot be verified at runtime, so a
     * mismatched lambda shape fails only when it is invoked, not at the cast.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        // Branches return Unit unless noted, but kind 7 returns true, and kinds 15, 19, 20 and 23
        // return computed values, so callers reading the result must know which kind they built.
        when (kind) {
            0 -> {
                val activity = receiver as MainActivity
                val repository = argument as YouTubeContentRepository
                // Clears the applied account only when the repository has no current account, so
                // an existing selection is left untouched.
                if (repository.accounts.current() == null) {
                    activity.applyAccount(null)
                }
                val runner = repository.taskRunner
                // Submits a kind-18 runnable on the runner's own executor, so that work runs off
                // this call and may finish after historyDeleted below.
                runner.executor.execute(DispatchedRunnable(18, runner))
                activity.historyDeleted(null, null)
                return Unit
            }
            1 -> {
                val glow = argument as Glow
                val activity = receiver as MainActivity
                // Recoloring is skipped entirely while effects are disabled, but the player
                // overlays below are still refreshed.
                if (!Effects.current.disabled) {
                    val source = glow.source
                    if (source != null) {
                        val drawable = source.drawable
                        // Compares drawable identity, not equality. lastDrawable is stored before
                        // sampling, so a null drawable or a failed color sample is not retried
                        // until a different drawable appears.
                        if (drawable !== glow.lastDrawable) {
                            glow.lastDrawable = drawable
                            if (drawable != null) {
                                val color = ColorSampler.dominantColor(drawable)
                                if (color != null) {
                                    glow.setColor(color.toInt())
                                }
                            }
                        }
                    }
                }
                val player = activity.player
                if (player != null) {
                    player.overlays.refresh()
                }
                return Unit
            }
            2 -> {
                val activity = receiver as MainActivity
                val destination = argument as RailDestination
                activity.selectSection(destination)
                return Unit
            }
            3 -> {
                val player = argument as PlaybackController
                val activity = receiver as MainActivity
                // Focus moves to the rail only when the playback queue is empty, so a playing
                // queue keeps focus where it is.
                if (player.queue().isEmpty()) {
                    activity.rail.requestScopeFocus()
                }
                return Unit
            }
            4 -> {
                val onOpen = receiver as (Any?) -> Any?
                val video = argument as Video
                val channelId = video.channelId
                // The receiver is itself the open callback. The request carries the video, false
                // and the video's own channel id.
                onOpen.invoke(FeedOpenRequest(video, false, channelId))
                return Unit
            }
            5 -> {
                val pending = receiver as Ref.ObjectRef<Any?>
                val action = argument as () -> Any?
                pending.element = null
                // The pending holder is cleared before the action runs, so the action sees no
                // pending work and can store a new one without it being wiped afterwards.
                action.invoke()
                return Unit
            }
            6 -> {
                val action = receiver as () -> Any?
                val view = argument as View
                // All three conditions are checked when this runs, not when it was scheduled, so a
                // view that lost focus or was hidden in between is skipped.
                if (view.isFocused && view.hasWindowFocus() && view.isShown) {
                    action.invoke()
                }
                return Unit
            }
            7 -> {
                (receiver as ChannelAboutController).applyState(argument as View, ChannelAboutController.FOCUSED_STATE)
                // Returns true instead of Unit after applying the focused state to the given view.
                return true
            }
            8 -> {
                val binder = receiver as ShelfBinder
                val sheet = argument as CommentSheet
                // Tears down the sheet's loader, scroll task and fade animator. Each reference is
                // nulled whether or not it was set, so repeating this teardown is harmless.
                val slot: Slot? = binder.loaderSlot
                if (slot != null) {
                    val loader = slot.value as dev.prilaria.tv.content.Cancellable?
                    if (loader != null) {
                        loader.cancel()
                    }
                }
                binder.loaderSlot = null
                val scrollTask = sheet.scrollTask
                if (scrollTask != null) {
                    scrollTask.cancel()
                }
                sheet.scrollTask = null
                val fadeAnimator = sheet.fadeAnimator
                if (fadeAnimator != null) {
                    fadeAnimator.cancel()
                }
                sheet.fadeAnimator = null
                sheet.list.adapter = null
                // The binding is cleared only if it still points at this sheet, so tearing down an
                // older sheet does not unbind a newer one.
                if (binder.boundSheet === sheet) {
                    binder.boundSheet = null
                }
                return Unit
            }
            9 -> {
                val page = receiver as AccountPage
                val feeds = argument as ArrayList<FeedState>
                val account = (page.repository as YouTubeContentRepository).accounts.current()
                val accountId: String? = account?.id
                // Runs only once a load task exists and the current account id differs from the
                // last one seen. For example, null to "a" resets every feed, while "a" to "a" does
                // nothing.
                if (page.loadTask != null && page.lastAccountId != accountId) {
                    page.lastAccountId = accountId
                    // Moves focus from the grid to the tabs before the grid is cleared, so focus
                    // is not left on a cell that is about to disappear.
                    if (page.panel.grid.hasFocus()) {
                        page.tabs.focusCurrent()
                    }
                    for (target in feeds) {
                        val panel = page.panel
                        // Drops the continuation token, pending items and saved position, with -1
                        // meaning no position to restore, so the feed starts over for the new
                        // account.
                        target.continuationToken = null
                        target.pendingItems = null
                        target.restorePosition = -1
                        // Only the feed currently shown in the panel has its grid selection
                        // cleared and relaid out.
                        if (panel.current === target) {
                            val grid = panel.grid
                            grid.pendingSelection = null
                            grid.selectedIndex = -1
                            grid.clearSelection()
                            grid.requestRelayout()
                        }
                        val loader = target.loader
                        val status = loader.state.status
                        val idle = LoadState2.IDLE
                        // A loader that is not idle is cancelled and restarted at once. An idle
                        // loader that was requested before is reset to an empty idle state
                        // instead. An idle loader never requested keeps only the field resets
                        // above. Example: with three feeds in loading, idle-requested and
                        // idle-unrequested states, the first reloads, the second publishes an
                        // empty list and the third is left as is.
                        if (status != idle) {
                            loader.cancel()
                            loader.requested = false
                            loader.exhausted = false
                            loader.load()
                            continue
                        }
                        if (loader.requested) {
                            loader.requested = false
                            loader.exhausted = false
                            loader.publish(ItemsState(emptyList(), idle, null))
                        }
                    }
                }
                return Unit
            }
            10 -> {
                val service = receiver as BrowseService
                // The count comes from the size of the loaded items list, taken before the list is
                // refreshed.
                service.showCount((argument as ItemsState).items.size)
                service.loaded = true
                service.list.refresh()
                return Unit
            }
            11 -> {
                val service = receiver as BrowseService
                val order = argument as PlayOrder
                // The order is stored before observing and binding, so the listener and bind
                // already see it.
                service.order = order
                service.subscription = service.list.observe(DispatchedListener(4, service))
                service.bind(order)
                return Unit
            }
            12 -> {
                val presenter = receiver as SaveToPlaylistPresenter
                var choice = argument as PlaylistChoice
                val playlists = presenter.playlists
                if (playlists != null) {
                    // Prefers the presenter's own entry with the same id, so the membership flag
                    // comes from its list rather than from the passed-in copy.
                    val known = playlists.firstOrNull { it.id == choice.id }
                    if (known != null) {
                        choice = known
                    }
                }
                val playlistId = choice.id
                // The set's add returns false when this playlist already has a request in flight,
                // so repeated clicks send only one request.
                if (presenter.pending.add(playlistId)) {
                    presenter.render(null)
                    // Toggles membership: a playlist already holding the video gets a remove
                    // request, otherwise an add.
                    val add = !choice.contains
                    val repository = presenter.repository
                    val videoId = presenter.video.id
                    val callback = ContentInfo(0, presenter, choice, add)
                    repository.actions.setMembership(playlistId, videoId, add, callback)
                }
                return Unit
            }
            13 -> {
                val page = receiver as SubscriptionsPage
                val lastAccount = argument as Ref.ObjectRef<Any?>
                // Does nothing until the grid exists. lastAccount carries the previous account id
                // across calls, so the page reloads only on a real change, null to "a" for
                // example, and not on every callback.
                if (page.grid != null) {
                    page.setLoading(false)
                    val account = (page.repository as YouTubeContentRepository).accounts.current()
                    val accountId: String? = account?.id
                    if (accountId != lastAccount.element) {
                        lastAccount.element = accountId
                        page.reload()
                        page.refreshHeader()
                    }
                }
                return Unit
            }
            14 -> {
                val popup = receiver as Popup
                val action = argument as () -> Any?
                popup.dismiss()
                action.invoke()
                return Unit
            }
            15 -> {
                val resolver = receiver as TextResolver
                val key = argument as String
                // The lookup result is cast to String, so a null or non-string result throws here.
                return resolver.lookup.invoke(key) as String
            }
            16 -> {
                val slot = receiver as PlaybackSlot
                val value = argument
                // The value is forwarded only while the slot is active, so results arriving after
                // deactivation are dropped.
                if (slot.active) {
                    slot.callback.invoke(value)
                }
                return Unit
            }
            17 -> {
                val errorReporter = (receiver as dev.prilaria.tv.content.youtube.SessionController).errorReporter
                val task = argument as java.lang.Runnable
                // Exceptions and LinkageErrors from the task are reported under the "session" tag
                // and swallowed. Other Errors still propagate.
                try {
                    task.run()
                } catch (e: Exception) {
                    errorReporter.invoke("session", e)
                } catch (e: LinkageError) {
                    errorReporter.invoke("session", e)
                }
                return Unit
            }
            18 -> {
                val poller = receiver as LiveChatPoller
                val session = argument as SessionToken
                // Proceeds only if this token is still the poller's session. The check is repeated
                // after fetch and finish because the account-change branch can install a new token
                // meanwhile, and a stale result must not be reported.
                if (poller.session === session) {
                    val live = LiveChatPoller.isLive(poller.fetch(null))
                    poller.finish(session.value)
                    if (poller.session === session) {
                        LiveChatPoller.tracker.report(session.value, live, session, false)
                    }
                }
                return Unit
            }
            // Fetches using the string held in the ref, which may be null, and returns the fetch
            // result directly.
            19 -> return (receiver as LiveChatPoller).fetch((argument as Ref.ObjectRef<*>).element as String?)
            20 -> {
                val holders = receiver as List<MediaItemHolder>
                val source = argument as ContentServiceAccess
                val entries = ArrayList<ChannelEntry>()
                // Holders whose mapping yields null are dropped. The others are copied with the
                // holder's order and the new-content flag from its item. No holders give an empty
                // list.
                for (holder in holders) {
                    val mapper = source.videoMapper
                    val item = holder.item
                    val entry = mapper.map(holder.key, item)
                    val updated = if (entry != null) {
                        entry.copy(order = holder.order, hasNewContent = holder.item.hasNewContent())
                    } else {
                        null
                    }
                    if (updated != null) {
                        entries.add(updated)
                    }
                }
                // Sorted with EntryComparator(2), returning a new list.
                return entries.sortedWith(EntryComparator(2))
            }
            21 -> {
                val connection = receiver as LoungeConnection
                val screen = argument as LoungeScreen
                // Marks the connection failed before reconnecting, so the state is set when
                // reconnect starts.
                connection.state = ContinuationMode.FAILED
                connection.reconnect(screen)
                return Unit
            }
            22 -> {
                val request = receiver as NotificationAck
                val client = argument as PostRequestClient
                val accountId = request.accountId
                val source = RequestSource.WRITE
                val service = YouTubeSignInService.instance()
                val startedAt = SystemClock.elapsedRealtime()
                // YouTubeSignInService.instance() is asserted non-null, so a missing instance
                // throws NullPointerException. Holding its lock keeps the account checks and the
                // posts from interleaving with other code that synchronizes on the same service.
                synchronized(service!!) {
                    SystemClock.elapsedRealtime()
                    // The selected account's key must match the request's account both before and
                    // after checkAuth, since checkAuth may change the selected account. A null or
                    // mismatched account throws SIGN_IN_REQUIRED.
                    if (accountId == null || AccountKeys.keyFor(service.selectedAccount) != accountId) {
                        throw ContentException(ErrorKind.SIGN_IN_REQUIRED)
                    }
                    service.checkAuth()
                    if (AccountKeys.keyFor(service.selectedAccount) != accountId) {
                        throw ContentException(ErrorKind.SIGN_IN_REQUIRED)
                    }
                    SystemClock.elapsedRealtime()
                    try {
                        // An empty token list throws UNAVAILABLE without any request. Otherwise
                        // each token is posted in its own request, and a failing post stops the
                        // loop, leaving later tokens unsent.
                        if (request.tokens.isEmpty()) {
                            throw ContentException(ErrorKind.UNAVAILABLE)
                        }
                        for (token in request.tokens) {
                            client.post(
                                "https://www.youtube.com/youtubei/v1/notification/record_interactions",
                                "\"serializedRecordNotificationInteractionsRequest\":" + JSONObject.quote(token),
                                YoutubeMappingFunction(18)
                            )
                        }
                    } finally {
                        if (SystemClock.elapsedRealtime() - startedAt > 250L) {
                            source.toString()
                        }
                    }
                }
                return Unit
            }
            23 -> {
                val videoId = receiver as String
                val categories = argument as Set<SegmentCategory>
                val segments: SegmentList
                // An empty category set returns the empty list without any network call.
                if (categories.isEmpty()) {
                    segments = SegmentList.EMPTY
                } else {
                    // "skip" is added when any category other than highlight is present, and "poi"
                    // when highlight is present. For example, {SPONSOR, HIGHLIGHT} gives both,
                    // while {HIGHLIGHT} alone gives only "poi".
                    val actionTypes = buildList {
                        if (categories.any { it != SegmentCategory.HIGHLIGHT }) {
                            add("skip")
                        }
                        if (categories.contains(SegmentCategory.HIGHLIGHT)) {
                            add("poi")
                        }
                    }
                    // Each name is transformed, joined into a bracketed comma list, then
                    // URL-encoded as a whole for the query string.
                    val encodedCategories = URLEncoder.encode(
                        categories.map { it.key }.joinToString(",", "[", "]") { YoutubeMappingFunction(8)(it) as String },
                        "UTF-8"
                    )
                    val encodedActionTypes = URLEncoder.encode(
                        actionTypes.joinToString(",", "[", "]") { YoutubeMappingFunction(8)(it) as String },
                        "UTF-8"
                    )
                    val query = "categories=" + encodedCategories + "&actionTypes=" + encodedActionTypes
                    // Segments are looked up by a short prefix of the video id's SHA-256 hash.
                    val digest = MessageDigest.getInstance("SHA-256")
                    val hash = digest.digest(videoId.toByteArray(Charsets.UTF_8))
                    // Formats the first two hash bytes as two hex digits each, plus the high
                    // nibble of the third byte as one digit, for five characters. For example,
                    // bytes ab 0c 5f give "ab0c5".
                    val url = "https://sponsor.ajay.app/api/skipSegments/" +
                        "%02x%02x%x".format(
                            hash[0].toInt() and 0xff,
                            hash[1].toInt() and 0xff,
                            (hash[2].toInt() ushr 4) and 0xf
                        ) + "?" + query
                    // Both timeouts are 5000 ms. Redirects are not followed, so a 3xx status falls
                    // into the non-200 branch and throws.
                    val connection = URL(standin.StandIn.route(url)).openConnection() as HttpURLConnection
                    connection.connectTimeout = 5000
                    connection.readTimeout = 5000
                    connection.instanceFollowRedirects = false
                    try {
                        val responseCode = connection.responseCode
                        // 404 means no segments and yields the empty list. Any other non-200
                        // status throws IOException.
                        if (responseCode != 200) {
                            if (responseCode != 404) {
                                throw IOException("SponsorBlock HTTP " + responseCode)
                            }
                            segments = SegmentList.EMPTY
                        } else {
                            segments = connection.inputStream.bufferedReader(Charsets.UTF_8).use { reader ->
                                YouTubeResponseParser.parseSegments(reader, videoId, categories)
                            }
                        }
                    } finally {
                        // Disconnects whether parsing succeeds or throws.
                        connection.disconnect()
                    }
                }
                return segments
            }
            24 -> {
                val repository = receiver as YouTubeContentRepository
                val lastAccount = argument as Ref.ObjectRef<Any?>
                val accountId = repository.accountIdSource.invoke() as String?
                if (accountId != lastAccount.element) {
                    // On an account change the request cache is cleared and any pending poll is
                    // cancelled. The new SessionToken is a fresh object, so the identity checks in
                    // the poll branch reject work begun under the old one.
                    lastAccount.element = accountId
                    repository.requestCache.clear()
                    val poller = repository.liveChat
                    val pending = poller.pending
                    if (pending != null) {
                        pending.cancel()
                    }
                    poller.pending = null
                    // Resetting lastPollAt to 0 treats the new session as never polled.
                    poller.lastPollAt = 0L
                    // A null account leaves no session, skips the tracker reset and does not start
                    // polling.
                    poller.session = if (accountId != null) SessionToken(accountId) else null
                    if (accountId != null) {
                        LiveChatPoller.tracker.reset(accountId)
                    }
                    if (poller.session != null) {
                        poller.start(accountId)
                    }
                }
                return Unit
            }
            25 -> {
                val done = receiver as Ref.BooleanRef
                val callback = argument as Ref.ObjectRef<*>
                // The flag is set before the callback runs, so the callback and anything it
                // triggers already see done as true. The callback is always called with null.
                done.element = true
                (callback.element as (Any?) -> Any?).invoke(null)
                return Unit
            }
            26 -> {
                val loader = receiver as RelatedLoader
                val callback = argument as LoadCallback
                // Increments generation, then cancels and clears the in-flight request, so the
                // callback runs only after the loader holds no request.
                loader.generation++
                val request = loader.request
                if (request != null) {
                    request.cancel()
                }
                loader.request = null
                callback.invoke()
                return Unit
            }
            27 -> {
                val loader = receiver as RelatedLoader
                // The new source is stored before reload, so the reload uses it.
                loader.source = argument as LiveMessage
                loader.reload(null)
                return Unit
            }
            28 -> {
                (receiver as PlayerSettingsMenu).onOptionSelected(argument as SettingsPage, true)
                return Unit
            }
            else -> {
                (receiver as Handler).removeCallbacks(argument as ProgressTicker)
                // Every kind not matched above ends here, after the progress ticker's pending
                // callbacks are removed from the handler.
                return Unit
            }
        }
    }
}
