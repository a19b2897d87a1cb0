/*
 * Bundles many small result handlers and background requests behind one single-argument function
 * type, so one class can serve wherever a `(Any?) -> Any?` callback is expected. Each instance
 * holds three untyped captured values and a `kind` selector. `invoke` casts the captured values
 * and the input to the types that branch needs, then runs it. Most branches take a `Result` and
 * first check that the account, owner or entry that started the work is still current, dropping or
 * replacing stale results. The request branches (11, 14, 18) lock the shared sign-in service
 * instance, check cancellation, and verify the selected account before and after an auth check.
 * Callers must supply captured values in the order and types the chosen kind casts to, or a
 * ClassCastException follows.
 */
package dev.prilaria.tv

import java.util.function.Supplier
import android.content.Context
import android.os.SystemClock
import android.view.View
import android.widget.TextView

import com.dortevo.youtubeapi.playlist.PlaylistApi
import com.dortevo.youtubeapi.playlist.PlaylistApiHelper
import com.dortevo.youtubeapi.playlist.models.PlaylistsResult
import com.dortevo.youtubeapi.service.YouTubeSignInService

import dev.prilaria.tv.account.AccountCallback
import dev.prilaria.tv.account.AccountPage
import dev.prilaria.tv.content.youtube.ResponseBuilder
import dev.prilaria.tv.browse.PlaylistEditPage
import dev.prilaria.tv.browse.BrowseDialogs
import dev.prilaria.tv.browse.ChannelPage
import dev.prilaria.tv.browse.BrowseCallback2
import dev.prilaria.tv.browse.VideoActionMenus
import dev.prilaria.tv.content.DolbyCodec
import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.CacheEntry
import dev.prilaria.tv.content.PlaybackController
import dev.prilaria.tv.content.LoadState
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.ItemPage
import dev.prilaria.tv.content.ContinuationMode
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.content.ContentInfo
import dev.prilaria.tv.content.Notification
import dev.prilaria.tv.content.OwnerGuard
import dev.prilaria.tv.content.ServiceState
import dev.prilaria.tv.content.youtube.AccountKeys
import dev.prilaria.tv.content.youtube.LoungeConnection
import dev.prilaria.tv.content.youtube.LoungeScreen
import dev.prilaria.tv.content.youtube.CancellationToken
import dev.prilaria.tv.content.youtube.AccountLookup
import dev.prilaria.tv.content.youtube.YouTubeHistoryService
import dev.prilaria.tv.content.youtube.PostRequestClient
import dev.prilaria.tv.content.youtube.AccountState
import dev.prilaria.tv.content.youtube.AccountSource
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.content.youtube.LiveChatPoller
import dev.prilaria.tv.content.youtube.ActionsRequester
import dev.prilaria.tv.content.HistoryControls
import dev.prilaria.tv.content.youtube.VideoOwner
import dev.prilaria.tv.content.youtube.TintHelper
import dev.prilaria.tv.content.youtube.YoutubeMappingFunction
import dev.prilaria.tv.content.youtube.NotificationsResponse
import dev.prilaria.tv.content.youtube.RequestSource
import dev.prilaria.tv.content.youtube.SessionPair
import dev.prilaria.tv.content.youtube.LoungeSession
import dev.prilaria.tv.content.PlaylistChoice as Playlist
import dev.prilaria.tv.content.Owner
import dev.prilaria.tv.content.Branding
import dev.prilaria.tv.content.SessionCache
import dev.prilaria.tv.content.VideoDetails
import dev.prilaria.tv.content.Channel
import dev.prilaria.tv.player.MenuBuilder
import dev.prilaria.tv.player.ChainedComparator
import dev.prilaria.tv.player.PlaybackQueue
import dev.prilaria.tv.player.ItemRequest
import dev.prilaria.tv.settings.IndexProvider
import dev.prilaria.tv.ui.RowSheet
import dev.prilaria.tv.ui.UiHelper
import dev.prilaria.tv.content.pendingEntry
import dev.prilaria.tv.content.matches
import dev.prilaria.tv.content.onError
import dev.prilaria.tv.content.finish
import dev.prilaria.tv.content.videoId
import dev.prilaria.tv.content.position
import dev.prilaria.tv.content.options
import dev.prilaria.tv.content.listener
import dev.prilaria.tv.content.onLoaded
import dev.prilaria.tv.content.youtube.staleError
import dev.prilaria.tv.player.host
import dev.prilaria.tv.account.SignInPage
import dev.prilaria.tv.browse.feedLoader
import dev.prilaria.tv.browse.feedState
import dev.prilaria.tv.browse.load
import dev.prilaria.tv.browse.refresh
import dev.prilaria.tv.content.backing
import dev.prilaria.tv.content.brandings
import dev.prilaria.tv.content.failedAt
import dev.prilaria.tv.content.idsFor
import dev.prilaria.tv.content.ownerSource
import dev.prilaria.tv.content.pendingKeys
import dev.prilaria.tv.content.publish
import dev.prilaria.tv.content.queuedIds
import dev.prilaria.tv.content.staleResult
import dev.prilaria.tv.content.youtube.LookupOwner
import dev.prilaria.tv.content.youtube.Message2
import dev.prilaria.tv.content.youtube.PlaybackPrefetcher
import dev.prilaria.tv.content.youtube.accountKey
import dev.prilaria.tv.content.youtube.cancel
import dev.prilaria.tv.content.youtube.isSignedIn
import dev.prilaria.tv.content.youtube.load
import dev.prilaria.tv.content.youtube.onBindFailed
import dev.prilaria.tv.content.youtube.saveScreen
import dev.prilaria.tv.content.youtube.setAccount
import dev.prilaria.tv.content.youtube.stateStore
import dev.prilaria.tv.content.youtube.withAccount
import app.dispatch.get
import com.dortevo.mediaserviceinterfaces.data.MediaItemFormatInfo

import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONObject

import kotlin.jvm.internal.Ref

/**
 * Function adapter that runs one of several callbacks, chosen by [kind], with the three captured values.
 */
class ActionLambda2(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val kind: Int
) : (Any?) -> Any? {

    /**
     * Reorders the arguments: the String given second is stored as `third`, and the value given
     * third is stored as `second`.
     */
    constructor(first: Any?, third: String?, second: Any?, kind: Int) : this(first, second, third, kind)

    /**
     * The String given first is stored as `third`, and the next two arguments fill `first` and
     * `second`.
     */
    constructor(third: String?, first: Any?, second: Any?, kind: Int) : this(first, second, third, kind)

    /**
     * Loads one page of notifications for the account whose key is `third`. It uses the POST
     * client in `second` and the continuation in `first`, which is null for the first page. The
     * input must be a CancellationToken. It returns an ItemPage whose continuation is null once
     * there is nothing more to load.
     */
    private fun fetchNotifications(input: Any?): ItemPage {
        val selectedUserId = third as String?
        val continuation = first as String?
        val client = second as PostRequestClient
        // A non-token input throws ClassCastException before the lock is taken or any request is
        // made.
        val token = input as CancellationToken
        val source = RequestSource.NOTIFICATIONS
        val helper = YouTubeSignInService.instance()
        val startMillis = SystemClock.elapsedRealtime()
        val page: ItemPage
        // The sign-in service instance is the monitor for the whole request, the same one
        // fetchPlaylists and kind 11 lock. The account checks and the call therefore never
        // interleave with those sections.
        synchronized(helper) {
            token.throwIfCancelled()
            SystemClock.elapsedRealtime()
            // A null expected key fails at once. Otherwise the selected account's key must equal
            // it, so a page requested for one account is not fetched under another.
            if (selectedUserId == null || AccountKeys.keyFor(helper.selectedAccount) != selectedUserId) {
                throw ContentException(ErrorKind.SIGN_IN_REQUIRED)
            }
            // The key is compared again after checkAuth, so the request goes ahead only if it
            // still matches once authentication has been checked. A mismatch at either point
            // raises SIGN_IN_REQUIRED.
            helper.checkAuth()
            if (AccountKeys.keyFor(helper.selectedAccount) != selectedUserId) {
                throw ContentException(ErrorKind.SIGN_IN_REQUIRED)
            }
            // Cancellation is checked a second time, so a token cancelled during the auth check
            // stops before the network call.
            token.throwIfCancelled()
            SystemClock.elapsedRealtime()
            try {
                // The first page asks for the inbox menu type, and later pages send only the
                // continuation. JSONObject.quote wraps the continuation in quotes and escapes it.
                // The body is a bare key/value fragment without braces, passed to the client as
                // is.
                val body = if (continuation == null) {
                    "\"notificationsMenuRequestType\":\"NOTIFICATIONS_MENU_REQUEST_TYPE_INBOX\""
                } else {
                    "\"ctoken\":" + JSONObject.quote(continuation)
                }
                // A null response becomes an UNAVAILABLE ContentException instead of an empty
                // page.
                val response = client.post(
                    "https://www.youtube.com/youtubei/v1/notification/get_notification_menu",
                    body,
                    YoutubeMappingFunction(17)
                ) as NotificationsResponse? ?: throw ContentException(ErrorKind.UNAVAILABLE)
                val notifications = response.items.map { item ->
                    val message = item.message
                    // Keep only the text after the first ASCII or full-width colon, if any.
                    val separator = message.indexOfFirst { it == ':' || it == '\uff1a' }
                    // `separator > 0` leaves out a colon at index 0, so a message that starts with
                    // a colon is kept whole. Example: "Alice: New video" gives "New video", while
                    // "Alice:   " trims to empty and falls back to the full message.
                    val text = if (separator > 0) {
                        message.substring(separator + 1).trim().ifEmpty { message }
                    } else {
                        message
                    }
                    // The shortened text becomes the title of a minimal Video that carries the
                    // notification id and read flag, with the remaining fields empty, zero or
                    // null. Notification still receives the full, unshortened message.
                    val video = Video(item.id, text, "", "", 0, null, 0, null, null, null, item.isRead, null)
                    Notification(video, item.message, item.link, selectedUserId, item.thumbnails)
                }
                val next = response.continuation
                // The next token is kept only when it is non-null, the page has items, and it
                // differs from the token just used. An empty page or a repeated token gives null,
                // which ends paging instead of requesting the same page again.
                page = ItemPage(
                    notifications,
                    if (next != null && notifications.isNotEmpty() && next != continuation) next else null
                )
            } finally {
                if (SystemClock.elapsedRealtime() - startMillis + token.startTime > 250L) {
                    source.toString()
                }
            }
            // Returning from inside synchronized releases the monitor. Exceptions thrown above
            // also release it and propagate to the caller.
            return page
        }
    }

    /**
     * Fetches the signed-in account's playlists through the requester in `first`, querying with
     * the value in `second`. It applies the same lock, cancellation and account-key checks as
     * fetchNotifications, and entries without a usable id are dropped.
     */
    private fun fetchPlaylists(input: Any?): List<Playlist> {
        val selectedUserId = third as String?
        val apiHolder = first as ActionsRequester
        val value = second as String
        val token = input as CancellationToken
        val source = RequestSource.PLAYLIST
        val helper = YouTubeSignInService.instance()
        val startMillis = SystemClock.elapsedRealtime()
        val result: ArrayList<Playlist>
        synchronized(helper) {
            token.throwIfCancelled()
            SystemClock.elapsedRealtime()
            if (selectedUserId == null || AccountKeys.keyFor(helper.selectedAccount) != selectedUserId) {
                throw ContentException(ErrorKind.SIGN_IN_REQUIRED)
            }
            helper.checkAuth()
            if (AccountKeys.keyFor(helper.selectedAccount) != selectedUserId) {
                throw ContentException(ErrorKind.SIGN_IN_REQUIRED)
            }
            token.throwIfCancelled()
            SystemClock.elapsedRealtime()
            try {
                // The query for `value` is built by PlaylistApiHelper and passed to
                // getPlaylistsInfo on the requester's playlist API.
                val response = (apiHolder.playlistApi.value as PlaylistApi).getPlaylistsInfo(PlaylistApiHelper.getPlaylistsInfoQuery(value)).execute()
                // When the response is not successful, its error body is closed if present before
                // UNAVAILABLE is thrown.
                if (!response.isSuccessful) {
                    response.errorBody()?.close()
                    throw ContentException(ErrorKind.UNAVAILABLE)
                }
                // A missing result or a null playlist list counts as UNAVAILABLE rather than as an
                // empty list.
                val playlists = response.body()?.getPlaylists()
                    ?: throw ContentException(ErrorKind.UNAVAILABLE)
                result = ArrayList<Playlist>()
                val iterator = playlists.iterator()
                while (iterator.hasNext()) {
                    val playlist = iterator.next()
                    // Null or blank ids are skipped entirely. A null or blank title falls back to
                    // the id: id "PL1" with title "  " becomes Playlist("PL1", "PL1", selected).
                    // The result keeps the response order.
                    val id = playlist.getPlaylistId()?.takeUnless { it.isBlank() }
                    val nextValue: Playlist? = id?.let {
                        val title = playlist.getTitle()
                        val normalizedTitle = title?.trim().orEmpty().ifEmpty { id }
                        Playlist(id, normalizedTitle, playlist.isSelected())
                    }
                    if (nextValue != null) {
                        result.add(nextValue)
                    }
                }
            } finally {
                if (SystemClock.elapsedRealtime() - startMillis + token.startTime > 250L) {
                    source.toString()
                }
            }
            return result
        }
    }

    /**
     * Dispatches on `kind`; each branch's casts fix which constructor values it needs. Branches
     * return Unit, except 10, 11, 14, 17, 18 and 19, which return the value their caller consumes.
     * Any kind outside 0..20 falls to the last branch.
     */
    override fun invoke(input: Any?): Any? {
        when (kind) {
            0 -> {
                val page = first as MainActivity
                val repository = second as LoadState
                val userId = third as String?
                val result = input as Result<*>
                // The pending markers are cleared before the account check, so they are reset even
                // when the result is then discarded.
                page.pendingLoad = null
                page.pendingVideoId = null
                // Results for an account that is no longer current are dropped silently. A null
                // current account matches only a null `userId`.
                if ((repository as YouTubeContentRepository).accountStore.current()?.id == userId) {
                    val value = result.getOrNull()
                    val exception = result.exceptionOrNull()
                    if (exception == null) {
                        val info = value as ContentInfo
                        // On success the loaded info becomes a one-item PlaybackQueue and playback
                        // starts, with true as the second argument. A failure goes to
                        // showVideoLoadFailure instead.
                        page.startPlayback(
                            ItemRequest(PlaybackQueue(info.video), false, null, info),
                            true
                        )
                    } else {
                        page.showVideoLoadFailure(exception)
                    }
                }
                return Unit
            }

            1 -> {
                val showSwitching = first as Ref.BooleanRef
                val sheet = second as RowSheet
                val view = third as View
                val result = input as Result<*>
                // The flag is reset first, so it ends up false whether the switch succeeded or
                // failed.
                showSwitching.element = false
                // Success hides the sheet. A failure shows a toast only while the sheet is still
                // showing, so a closed sheet gets no message.
                if (result.isSuccess) {
                    sheet.hide()
                } else if (sheet.isShowing) {
                    UiHelper.showToast(view, R.string.account_switch_failed)
                }
                return Unit
            }

            2 -> {
                val menu = first as VideoActionMenus
                val userId = third as String?
                val view = second as View
                val result = input as Result<*>
                // Acts only while the account that made the request is current. Watch-later
                // listeners run only on success, and the toast reports either outcome.
                if (menu.session.accountStore.current()?.id == userId) {
                    if (result.isSuccess) {
                        val iterator = menu.watchLaterListeners.iterator()
                        while (iterator.hasNext()) {
                            iterator.next().invoke()
                        }
                    }
                    UiHelper.showToast(view, if (result.isSuccess) R.string.watch_later_added else R.string.watch_later_failed)
                }
                return Unit
            }

            3 -> {
                val page = first as ChannelPage
                val pageState = page.feedState
                @Suppress("UNCHECKED_CAST")
                val videosContinuation = second as Ref.ObjectRef<Any?>
                @Suppress("UNCHECKED_CAST")
                val onResult = third as (Any?) -> Any?
                val result = input as Result<*>
                val value = result.getOrNull()
                val exception = result.exceptionOrNull()
                // On success the page adopts the channel id from the result, refreshes, and starts
                // the feed load, keeping the returned handle in the shared reference. On failure
                // it sets the lookup-failed empty message and passes the failure straight to
                // `onResult`, so no feed load starts.
                if (exception == null) {
                    val channel = value as Channel
                    val canonicalChannelId = channel.id
                    val channelName = channel.name
                    // `channelId` is assigned before `feedLoader.load` reads it, so the feed loads
                    // for the id returned here rather than the one the page had before.
                    page.channelId = canonicalChannelId
                    val currentTitle = page.name.text
                    // A title already on screen is kept. The looked-up name fills it only when the
                    // current text is blank and the name is not.
                    if (currentTitle.isBlank() && !channelName.isBlank()) {
                        page.name.text = channelName
                    }
                    // The empty-state message is set before refresh, so an empty feed shows "feed
                    // unavailable" rather than the lookup-failed text.
                    pageState.emptyMessage = R.string.feed_unavailable
                    page.refresh()
                    videosContinuation.element = page.feedLoader.load(page.channelId, o7.c_2(8, page, onResult))
                } else {
                    pageState.emptyMessage = R.string.channel_lookup_failed
                    onResult.invoke(Result.failure<Any?>(exception))
                }
                return Unit
            }

            4 -> {
                val userId = third as String?
                val page = first as SignInPage
                @Suppress("UNCHECKED_CAST")
                val save = second as (Any?) -> Any?
                val result = input as Result<*>
                // The result is forwarded only if `userId` equals both the page's account id and
                // the current account's id. For example, a result for account A that arrives after
                // a switch to B is dropped.
                if (userId == page.accountId && userId == (page.repository as YouTubeContentRepository).accountStore.current()?.id) {
                    save.invoke(result)
                }
                return Unit
            }

            5 -> {
                // The playlist editor reports its own save result (PlaylistEditPage.onLoadStart),
                // so nothing builds this kind.
                return Unit
            }

            6 -> {
                val cache = first as SessionCache
                val key = third as String?
                @Suppress("UNCHECKED_CAST")
                val keys = second as LinkedHashSet<String>
                val result = input as Result<*>

                // Merges a branding lookup into the cache. The request key leaves `pendingKeys`
                // and the captured ids leave `queuedIds` before the outcome is examined, so they
                // are removed whether the lookup succeeded, failed or was cancelled.
                cache.pendingKeys.remove(key)
                val inFlight = cache.failedAt
                val cachedAtMillis = cache.brandings
                cache.queuedIds.removeAll(keys)
                // `idsToResolve` is the union of the captured ids and those `cache.idsFor` returns
                // for this key. Every id in it is written on success, even when the response lacks
                // it.
                val idsToResolve = keys + cache.idsFor(key)
                val value = result.getOrNull()
                val exception = result.exceptionOrNull()
                if (exception == null) {
                    val resolved = value as Map<*, *>
                    // Response entries for ids that were not requested are stored as they are.
                    // Requested ids are written in the next loop.
                    for ((channelId, branding) in resolved) {
                        if (channelId as String !in idsToResolve) {
                            cachedAtMillis[channelId] = branding as Branding
                        }
                    }
                    val refreshedAvatarChannelIds = ArrayList<String>()
                    for (channelId in idsToResolve) {
                        // A requested id missing from the response is stored as EMPTY_ENTRY, and
                        // its record in `failedAt` is removed. Only ids whose entry has a title
                        // or a cover time are collected for notification.
                        val entry = resolved[channelId] as Branding? ?: SessionCache.EMPTY_ENTRY
                        cachedAtMillis[channelId] = entry
                        inFlight.remove(channelId)
                        if (entry.title != null || entry.coverAtSec != null) {
                            refreshedAvatarChannelIds.add(channelId)
                        }
                    }
                    // Listeners are skipped entirely while the cache is disabled. Otherwise
                    // the listener collection is copied with toList for each id, so changes made
                    // during a callback do not affect the current pass.
                    if (cache.enabled() == true) {
                        for (channelId in refreshedAvatarChannelIds) {
                            for (listener in cache.listeners.toList()) {
                                listener.invoke(channelId)
                            }
                        }
                    }
                } else if (exception !is CancellationException) {
                    val now = (cache.clock() as Number).toLong()
                    for (channelId in idsToResolve) {
                        inFlight[channelId] = now
                    }
                }
                cache.publish()
                return Unit
            }

            7 -> {
                val controller = first as PlaybackController
                val cacheEntry = second as CacheEntry
                val codec = third as DolbyCodec?
                val result = input as Result<*>

                // Ignores the result unless it belongs to the exact entry, compared by identity,
                // that the controller is still waiting for, and the controller still matches the
                // codec captured at the start.
                if (controller.pendingEntry !== cacheEntry || !controller.matches(codec)) {
                    return Unit
                }
                controller.pendingEntry = null
                // A success whose video id differs from the entry's is treated as a failure. For
                // example, an entry for video X that receives info for Y goes to onError with
                // UNAVAILABLE, since there is no exception, and then finish(true).
                var value = if (result.isSuccess) result.getOrNull() as ContentInfo? else null
                val freshInfo = value
                if (freshInfo != null && freshInfo.video.id != cacheEntry.videoId) {
                    value = null
                }
                if (value != null) {
                    controller.listener.onLoaded(value, cacheEntry.position, cacheEntry.options)
                } else {
                    controller.onError.invoke(
                        result.exceptionOrNull()
                            ?: ContentException(ErrorKind.UNAVAILABLE)
                    )
                    controller.finish(true)
                }
                return Unit
            }

            8 -> {
                val page = first as BrowseCallback2
                val longContinuation = second as OwnerGuard
                val userId = third as Owner?
                val result = input as Result<*>
                // If the owner supplier no longer returns an owner equal to the one captured at
                // request time, the page gets `OwnerGuard.staleResult()` instead of the real
                // result.
                @Suppress("UNCHECKED_CAST")
                val itemPage = if ((longContinuation.ownerSource as Supplier<Any?>).get() == userId) result else OwnerGuard.staleResult()
                page.invoke(itemPage)
                return Unit
            }

            9 -> {
                val callback = first as AccountCallback
                val flag = third as AccountState
                val error = second as AtomicBoolean
                val result = input as Throwable?
                if (error.getAndSet(false)) {
                    flag.cancel()
                }
                callback.invoke(Result.failure<Any?>(result!!))
                return Unit
            }

            10 -> {
                val userId = third as String?
                val lookup = first as AccountLookup
                val ownerRef = second as c0.g_2?
                val source = input as CancellationToken
                // A null `userId` clears the account and returns a state built from the stored
                // "paused" flag, where only a Boolean true counts, with true as the second
                // argument. Otherwise the lookup runs for that account with a ResponseBuilder.
                return if (userId == null) {
                    lookup.setAccount(null)
                    ServiceState(lookup.stateStore.backing.get("paused") == true, true)
                } else {
                    lookup.withAccount(userId, source, ResponseBuilder(lookup, userId, ownerRef, 14)) as ServiceState?
                }
            }

            11 -> {
                val page = first as LiveChatPoller
                val session = third as String
                val keys = second as ResponseBuilder
                val result = input as CancellationToken
                val service = YouTubeSignInService.instance()
                val googleExtras = page.accountKey
                // With an `accountKey`, the load runs under the same cancellation and key checks
                // as the fetch helpers. Without one, the page must report itself signed in, or the
                // unavailable error of the chat's request holder is thrown. Both paths lock the sign-in
                // instance and return `page.load`'s result.
                return if (googleExtras != null) {
                    val queueSource = RequestSource.CHAT
                    val helper = YouTubeSignInService.instance()
                    val startMillis = SystemClock.elapsedRealtime()
                    val loaded: Any?
                    synchronized(helper) {
                        result.throwIfCancelled()
                        SystemClock.elapsedRealtime()
                        if (AccountKeys.keyFor(helper.selectedAccount) != googleExtras) {
                            throw ContentException(ErrorKind.SIGN_IN_REQUIRED)
                        }
                        helper.checkAuth()
                        if (AccountKeys.keyFor(helper.selectedAccount) != googleExtras) {
                            throw ContentException(ErrorKind.SIGN_IN_REQUIRED)
                        }
                        result.throwIfCancelled()
                        SystemClock.elapsedRealtime()
                        try {
                            loaded = page.load(session)
                        } finally {
                            if (SystemClock.elapsedRealtime() - startMillis + result.startTime > 250L) {
                                queueSource.toString()
                            }
                        }
                    }
                    loaded
                } else {
                    synchronized(service) {
                        result.throwIfCancelled()
                        if (!page.isSignedIn()) {
                            throw ResponseBuilder.unavailableError(keys)
                        }
                        service.checkAuth()
                        page.load(session)
                    }
                }
            }

            12 -> {
                val page = first as LoungeSession
                val pageState = second as LoungeConnection
                val pageUrl = third as LoungeScreen
                val updated = input as String
                // Records the new id, resets the connection's continuation mode to NONE, and
                // reattaches the captured screen.
                page.pendingId = updated
                pageState.mode = ContinuationMode.NONE
                pageState.attach(pageUrl)
                return Unit
            }

            13 -> {
                val page = first as LoungeConnection
                val loungeSession = second as LoungeSession
                val deviceId = third as String
                @Suppress("UNCHECKED_CAST")
                val segments = input as List<Message2>
                // Reads fields "c" and "S" from the bind response segments. If either is missing,
                // the bind is reported as failed and no other state changes.
                val sessionId = LoungeConnection.findField("c", segments)
                val generation = LoungeConnection.findField("S", segments)
                if (sessionId == null || generation == null) {
                    page.onBindFailed()
                } else {
                    // A successful bind resets the retry count. The new screen is then stored,
                    // attached, saved, and given the same segments to process, in that order.
                    loungeSession.retryCount = 0
                    val screen = LoungeScreen(deviceId, sessionId, generation)
                    page.screen = screen
                    page.attach(screen)
                    page.saveScreen(screen)
                    page.handleMessages(screen, segments)
                    // Polling starts only while the connection is active and no pending id is
                    // waiting. Kind 12 is what sets `pendingId`.
                    if (page.isActive() && loungeSession.pendingId == null) {
                        page.startPolling()
                    }
                }
                return Unit
            }

            14 -> return fetchNotifications(input)
            15 -> {
                val source = first as PlaybackPrefetcher
                val session = second as LookupOwner
                @Suppress("UNCHECKED_CAST")
                val client = third as (Any?) -> Any?
                val result = input as SessionPair
                // Forwards the storyboard of the resolved stream to the callback only while the
                // lookup's account is still current. A null target is skipped.
                if (source.isCurrent(session)) {
                    val videoId = (result.session.stream as dev.prilaria.tv.content.StreamInfo).playbackState
                    if (videoId != null) {
                        client.invoke(videoId)
                    }
                }
                return Unit
            }

            16 -> {
                @Suppress("UNCHECKED_CAST")
                val onSuccess = first as (Any?) -> Any?
                val session = second as VideoOwner?
                val query = third as TintHelper
                val result = input as Result<*>
                // A null or no-longer-current owner replaces the result with staleError. The
                // callback therefore always gets exactly one Result, never a stale success.
                val resolvedResult = if (session != null && query.isCurrent(session)) {
                    result
                } else {
                    Result.failure<Any?>(TintHelper.staleError())
                }
                onSuccess.invoke(resolvedResult)
                return Unit
            }

            17 -> {
                val requester = first as VideoOwner?
                val loader = second as TintHelper
                @Suppress("UNCHECKED_CAST")
                val requestParams = third as Function2<Any?, Any?, Any?>
                val context = input as CancellationToken
                // The owner is checked both before and after the request, so a response that
                // completes after the owner changed is thrown away as staleError rather than
                // returned.
                if (requester == null || !loader.isCurrent(requester)) {
                    throw TintHelper.staleError()
                }
                val response = requestParams.invoke(context, requester)
                if (!loader.isCurrent(requester)) {
                    throw TintHelper.staleError()
                }
                return response
            }

            18 -> return fetchPlaylists(input)
            19 -> {
                @Suppress("UNCHECKED_CAST")
                val scopeForChoices = first as Ref.ObjectRef<Any?>
                @Suppress("UNCHECKED_CAST")
                val choices = second as Ref.ObjectRef<Any?>
                @Suppress("UNCHECKED_CAST")
                val save = third as HashMap<Any?, Any?>
                @Suppress("UNCHECKED_CAST")
                val action = input as List<Any?>
                // Memoises the sort: when the same list instance arrives again, compared by
                // identity, the earlier sorted copy is reused. A new instance, even with equal
                // contents, is sorted again with ChainedComparator over the captured map.
                // sortedWith returns a new list, so the input itself is not reordered.
                if (scopeForChoices.element !== action) {
                    scopeForChoices.element = action
                    choices.element = action.sortedWith(ChainedComparator(2, save))
                }
                @Suppress("UNCHECKED_CAST")
                return choices.element as List<Any?>?
            }

            20 -> {
                val builder = first as MenuBuilder
                val button = second as View
                val avatar = third as Video
                val onAnchorReady = input as () -> Unit
                // Asks for confirmation anchored on the button, for the video's channel id, and
                // passes the input through unchanged.
                BrowseDialogs.confirm(builder.host, button, avatar.channelId, onAnchorReady)
                return Unit
            }

            else -> {
                @Suppress("UNCHECKED_CAST")
                val effectiveThreshold = first as Ref.ObjectRef<Any?>
                val activity = second as TextView
                @Suppress("UNCHECKED_CAST")
                val onFailure = third as (Any?) -> Any?
                val provider = input as IndexProvider
                // The chosen provider is stored in the shared reference, its title is shown in the
                // text view, and then the captured callback receives the same provider.
                effectiveThreshold.element = provider
                activity.setText(provider.labelRes())
                onFailure.invoke(provider)
                return Unit
            }
        }
    }
}

/** The names other callbacks build this class by. */
typealias CallbackDispatchLambda = ActionLambda2
typealias LookupAttempts = ActionLambda2
