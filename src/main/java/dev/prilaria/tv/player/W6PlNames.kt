/*
 * The names the player's files call on its own and on other areas' classes, each on the member
 * that does that work: the more menu's closing actions, the info panels' provider, the stream kind
 * logged on a failure, the overlay host's close, the request that opens the player from a card.
 */
package dev.prilaria.tv.player

import android.view.View
import app.dispatch.TaggedHolder
import dev.prilaria.tv.ValueSupplier
import dev.prilaria.tv.account.ActionTask
import dev.prilaria.tv.content.StreamFormat
import dev.prilaria.tv.content.StreamInfo
import dev.prilaria.tv.shell.OverlayHost

/** PlayerActionHandler's `handle.value.run()`: the more menu's row refresh runs. */
fun ActionTask.run() = invoke()

/** The info panels' provider before sign-in: the bound controller action runs. */
fun ValueSupplier.dismiss() = get()

/** Closes every overlay panel, as before sign-in starts. */
fun OverlayHost.close() = closeAll()

/**
 * The stream kind PlayerListener logs with a failure: "dash" or "hls" by the MIME type the
 * stream carries (its videoId slot), null for a progressive URL, which has none.
 */
val StreamInfo.kind: String?
    get() = videoId?.let { mime ->
        when {
            mime.contains("dash", ignoreCase = true) -> "dash"
            mime.contains("mpegurl", ignoreCase = true) -> "hls"
            else -> "progressive"
        }
    }

/** An audio-only format is one progressive file. */
val StreamFormat.kind: String
    get() = "progressive"

/** PlayerListener's name for the audio-only format the controller plays, if any. */
val PlaybackController.liveFormat: StreamFormat?
    get() = audioOnly

/**
 * PlayerListener's `playback.tracksListener?.invoke(playback.engine.trackInfo())`: nothing in the
 * app registers a listener for the engine's tracks, so none is called.
 */
val PlaybackController.playback: PlaybackController
    get() = this
val PlaybackController.tracksListener: ((Any?) -> Any?)?
    get() = null
fun PlayerHandle?.trackInfo(): Any? = this?.player?.currentTracks

/*
 * PlayerHost's `(overlays.state as OverlayState).source`: the host keeps its panels and their
 * openers to itself, so no overlay reports a source and PlayerHost goes by the engine alone.
 */
typealias OverlayState = OverlayHost
val OverlayHost.state: OverlayHost
    get() = this
val OverlayHost.source: View?
    get() = null

/** BrowseClickListener2's request for a queue: no flags, so autoplay off and saved progress kept. */
fun PlaybackRequest(queue: PlaybackQueue): BrowsePresenter = BrowsePresenter(queue, false, null, null, null, 0)

/** An info card over the player; its content is the info panels' per-video state. */
class InfoCard(val content: MenuBuilder)

/** Drops the info panels' per-video state: the open menu, the subscribe loader and the rating binding. */
fun MenuBuilder.reset() {
    openPanel = null
    detailsView?.release()
    detailsView = null
    details = null
    commentsLoader?.cancel()
    commentsLoader = null
    comments = null
}

/** The diagnostics sheet's recent events (client, code, elapsedMs). */
typealias BinderToken = app.EventLog.Event

/** The player's menu overlay actions under the name PlayerComponents hands them on by. */
typealias PlayerOverlayController = PlayerOverlayActions

/** The more menu's sign-in step (a channel's subscribe row while signed out): PlayerActionHandler's kinds. */
fun PlayerMenuAction(menu: MenuBuilder, kind: Int) = PlayerActionHandler(menu, kind)

/**
 * A stored flag of a history's preference store (its "paused" flag); null when unset or when
 * there is no store. Kept here: app.dispatch has the non-null form under another helper's name file.
 */
fun TaggedHolder?.get(key: String): Boolean? = this?.getBooleanPref(key)

/** The live chat sheet under the name DispatchedAction's kinds 26 and 27 read it by. */
typealias RelatedLoader = LiveChatController

/** The player's 500 ms tick (ControllerTask kind 1) under the name DispatchedAction removes it by. */
typealias ProgressTicker = PlaybackWatchdog
