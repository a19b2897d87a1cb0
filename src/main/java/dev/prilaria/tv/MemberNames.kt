/*
 * Names the root callbacks call other areas' classes by (a lounge session, a feed's adapter, the
 * stream lookups, the sign-in cache, the player's controls); each is the member that does that work.
 */
package dev.prilaria.tv

import androidx.media3.exoplayer.ExoPlayer
import com.dortevo.mediaserviceinterfaces.data.MediaItem
import dev.prilaria.tv.browse.FeedAdapter
import dev.prilaria.tv.content.youtube.CancelFlag
import dev.prilaria.tv.content.youtube.LoungeConnection
import dev.prilaria.tv.content.youtube.LoungeConstants
import dev.prilaria.tv.content.youtube.LoungeSession
import dev.prilaria.tv.content.youtube.loadPage
import dev.prilaria.tv.shell.NavRail
import support.MainThreadLoader

/** Shown: the session has started and reconnects on its own. */
val LoungeSession.started: Boolean get() = active
/** The live lounge connection, if one is open. */
val LoungeSession.manager: LoungeConnection? get() = connection
/** The lounge whose main handler runs the reconnect task. */
val LoungeSession.loungeService: LoungeConstants get() = api
var LoungeSession.retryDelayMs: Long
    get() = delayMs
    set(value) { delayMs = value }
/** Opens a new connection and asks for a pairing code unless a screen id is known. */
fun LoungeSession.startPairing() = connect()

/** The id a feed remembers its focused card by. */
fun FeedAdapter.labelAt(index: Int): String? = getIdAt(index)

/** The stream source's lookups, kept by key. */
val dev.prilaria.tv.content.youtube.YouTubeStreamSource.httpClient: dev.prilaria.tv.content.StreamLookups get() = lookups
val dev.prilaria.tv.content.StreamLookups.entries: LinkedHashMap<String, dev.prilaria.tv.content.CacheEntry2> get() = cache
/** The pool DeArrow lookups run on. */
val dev.prilaria.tv.content.youtube.YouTubeContentRepository.Companion.dearrowExecutor get() = deArrowWorkers

/** An account switch bumps the signed-in owner's entry in the sign-in cache, so older answers for it are stale. */
fun app.dispatch.TaggedHolder.sendFeedback(owner: String) = incrementOwnerCount(owner)

/** Keeps a finished lookup's stream and format info and returns the stream. */
fun dev.prilaria.tv.content.youtube.YouTubeStreamSource.resolve(pair: dev.prilaria.tv.content.youtube.LookupResult, filter: dev.prilaria.tv.content.ContentFilterState) =
    cacheLookupResult(pair, filter)

/** The player controls' names in the mini player and account branches. */
fun dev.prilaria.tv.player.ControlsOverlay.exitMiniPlayer(audioOnly: Boolean) = exitMini(audioOnly)
fun dev.prilaria.tv.player.ControlsOverlay.updateLayoutForMode(mini: Boolean, audioOnly: Boolean) = applyMiniMode(mini, audioOnly)
fun dev.prilaria.tv.player.ControlsOverlay.updateMiniPlayerPosition() = updateMiniPosition()
fun dev.prilaria.tv.player.ControlsOverlay.showFailedState() = showFailed()
fun dev.prilaria.tv.player.ControlsOverlay.setControlsState(next: dev.prilaria.tv.player.ControlsMode) = setMode(next)

/** A player is shown (mini or full) while it has a player attached. */
fun dev.prilaria.tv.player.PlaybackController.isVisible(): Boolean = isActive()
/** The panels beside the video (live chat, menus). */
val dev.prilaria.tv.player.PlaybackController.sidePanel get() = panels

/** The home page's account id (its owner for the cached first page) and its content source. */
val dev.prilaria.tv.account.SignInPage.key: Any? get() = animators
val dev.prilaria.tv.account.SignInPage.youtube get() = dataSource as dev.prilaria.tv.content.youtube.YouTubeContentRepository
/** The viewer the home feed's first page is prefetched and cached for. */
fun dev.prilaria.tv.content.youtube.TintHelper.buildOwner() = currentOwner()

/* Names that root callbacks call on other areas' classes, joined to the member that does the work. */
/** The supplied value, under the name the playlist menu's save and removal read the account id by. */
fun DispatchSupplier.a(): Any? = invoke()

/*
 * Names ActionDispatcher and DispatchedAction call on MainActivity and on library types, each
 * joined to the member that does that work.
 */
/** The close callback DispatchedAction kind 26 runs once the chat panel stopped polling (as SwitchTask 26 runs it). */
typealias LoadCallback = () -> Any?

/**
 * Gives the player the controller's frame-rate strategy again (PlaybackController.preloadMode):
 * the strategy depends on whether the player is mini, so it is re-applied when that changes.
 */
fun ExoPlayer.applyPreloadMode(strategy: Int) {
    videoChangeFrameRateStrategy = strategy
}

/** Nothing pauses the player's rendering in mini mode, so leaving it has nothing to resume. */
fun ExoPlayer.resumeRendering() = Unit

/** The rail, whose library entry shows the current account's avatar. */
val MainActivity.accountSwitcher: NavRail
    get() = rail

/** The library stand-in's cards carry no new-content mark. */
fun MediaItem.hasNewContent(): Boolean = false

/* The shared loader's paged reads under the names the library dispatch branches call them by. */
/** One page for [scope]: [request]'s groups, or the group behind [continuation], mapped by [mapper]. */
fun MainThreadLoader.fetch(
    scope: String?,
    continuation: String?,
    done: Function1<*, *>,
    mapper: (MediaItem) -> Any?,
    request: () -> Any?,
): CancelFlag = loadPage(continuation, done, mapper, scope, null, request)

/** As [fetch], with [guard] run first (it fails the page by throwing). */
fun MainThreadLoader.fetchPaged(
    continuation: String?,
    done: Function1<*, *>,
    mapper: (MediaItem) -> Any?,
    scope: String?,
    guard: () -> Any?,
    request: () -> Any?,
): CancelFlag = loadPage(continuation, done, mapper, scope, guard, request)
