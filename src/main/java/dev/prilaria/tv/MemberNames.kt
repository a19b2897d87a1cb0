/*
 * Names the root callbacks call other areas' classes by (a lounge session, a feed's adapter, the
 * stream lookups, the sign-in cache, the player's controls); each is the member that does that work.
 */
package dev.prilaria.tv

import dev.prilaria.tv.browse.FeedAdapter
import dev.prilaria.tv.content.youtube.LoungeConnection
import dev.prilaria.tv.content.youtube.LoungeConstants
import dev.prilaria.tv.content.youtube.LoungeSession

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
fun dev.prilaria.tv.content.StreamLookups.prune() = evictStale()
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
