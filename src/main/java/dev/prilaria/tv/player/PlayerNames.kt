/*
 * Names the player's files and other areas use for classes and members of this package (and a few
 * of other areas' classes the player calls), each joined to the class or member that does that work.
 */
package dev.prilaria.tv.player

import android.view.View
import app.dispatch.TaggedHolder
import dev.prilaria.tv.ValueSupplier
import dev.prilaria.tv.account.ActionTask
import dev.prilaria.tv.browse.ChannelSubscribeController
import dev.prilaria.tv.content.LiveMessage
import dev.prilaria.tv.content.StreamFormat
import dev.prilaria.tv.content.StreamInfo
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.shell.OverlayHost

typealias DisplayModeInfo = DisplayMode
typealias BufferConfig = BufferPlan

/** A callback that takes the loaded value (or ListPair.EMPTY after a failed load) and acts on it. */
typealias MultiActionCallback = (Any?) -> Unit

/** The handler a stream lookup hands its result to (a resolved stream, or a Result). */
typealias StreamResolveHandler = (Any?) -> Any?

// Names that ActionLambda (case 8, queue edits) uses for PlaybackQueue and QueueMarks members.
typealias PlayerChapterState = QueueMarks

fun PlaybackQueue.getAllItems(): List<Video> = allItems()

/**
 * The merged order as a list that edits write into: items (the queue's full list) becomes the
 * merged order, and baseSize grows by the feed items loaded since the last merge.
 */
fun QueueMarks.editableOrder(items: List<Video>): MutableList<Video> {
    val merged = ordered
    if (merged is ArrayList<Video> && merged.size == items.size) return merged
    baseSize = if (merged == null) items.size else baseSize + items.size - merged.size
    return ArrayList(items).also { ordered = it }
}

/** The queued-video states, from which a removed video's entry is dropped. */
val QueueMarks.cache: MutableMap<String, Boolean> get() = states

private val removedSets = java.util.WeakHashMap<QueueMarks, Set<String>>()

/** Ids removed from the queue, created on first removal. */
var QueueMarks.removedIds: Set<String>?
    get() = removedSets[this]
    set(value) { removedSets[this] = value }

/** The selections, whose controller is the one the queue edits refresh (ActionLambda case 8). */
val PlayerMenuController.host: PlayerSelections get() = selections

/** Resumes playback after a seek from the ended state (ActionDispatcher case 27). */
fun PlaybackController.onResume() = setPlaying(true)

/** The menus told of a rating change (ActionLambda's last branch). */
val MenuBuilder.listener get() = actions

/* Names ActionLambda2 calls on player classes, forwarded to the members that do that work. */
/** The overlay host the menu's confirmations open on. */
val MenuBuilder.host get() = overlays

/** BranchLambda's name for the menu's track selector. */
val PlayerSettingsMenu.selector: TrackSelector get() = trackManager

/* Names that the account actions call on PlayerSettingsMenu, joined to its existing members. */
// After a choice the option's page closes: the main list shows again, focused on item's row with its new value.
fun PlayerSettingsMenu.refresh(item: PlayerMenuItem) = showMainMenu(item)

/* Names MainActivity gives to members of the player classes. */
/** MainActivity's name for the scrub position the seek bar draws (null: none). */
var SeekBar.preview: Float?
    get() = previewFraction
    set(value) { previewFraction = value }

/** MainActivityProvider's name for the up-next card's armed flag (the countdown's end plays the next video). */
var PlayerMenuController.armed: Boolean
    get() = playerLayer.upNext.armed
    set(value) { playerLayer.upNext.armed = value }

/** MainActivityProvider's name for the player layer that takes focus when no control does. */
val ControlsOverlay.container: PlayerLayer
    get() = playerLayer

/** MainActivityProvider's name for rearming the controls' auto-hide timer. */
fun ControlsOverlay.reveal() = touch()

/** DispatchLambda2's name for the queued-video marks of a play queue. */
typealias TrackSelectionState = QueueMarks

/** DispatchLambda2's names (kind 0, queueing a video) for the session's queue and its parts. */
val PlaybackSession.playbackQueue: PlaybackQueue
    get() = queue

val PlaybackQueue.selection: QueueMarks
    get() = marks

var PlaybackQueue.position: Int
    get() = index
    set(value) { index = value }

fun PlaybackQueue.baseItems(): List<Video> = videos()

val PlaybackQueue.pager: dev.prilaria.tv.content.PagingController?
    get() = playlist

var PlaybackQueue.cachedItems: List<Video>?
    get() = snapshot
    set(value) { snapshot = value }

fun QueueMarks.isQueued(id: String): Boolean = isInserted(id)

val QueueMarks.queued: MutableMap<String, Boolean>
    get() = states

/** The merged order to edit in place; the first edit starts it from [base]. */
fun QueueMarks.editable(base: List<Video>): ArrayList<Video> {
    val current = ordered
    if (current is ArrayList<Video>) return current
    if (current == null) {
        original = base
        baseSize = base.size
    }
    return ArrayList(current ?: base).also { ordered = it }
}

/** Whether the queue panel is open, and its refresh. */
val PlaybackController.queueShown: Boolean
    get() = panels.trackPanel != null

fun PlaybackController.refreshQueue() {
    panels.trackPanel?.refresh()
}

/* Names DispatchLambda2 (kind 0, queueing a video) calls on the player's queue classes. */
/** Ids removed from the queue by hand; a video queued again leaves this set. */
@Suppress("UNCHECKED_CAST")
val QueueMarks.dismissed: MutableSet<String>? get() = removedIds as MutableSet<String>?

/*
 * BranchLambda kind 28 is the quality sheet's detail text with the playing quality captured (as
 * PlayerCallback kind 0): Auto shows the playing quality's title, a fixed quality its codec and
 * bitrate. The other kinds label an audio track among all options.
 */
fun TrackSelector.restore(playing: VideoQuality): String = getQualityTitle(playing)
fun TrackSelector.select(quality: VideoQuality): String? = getQualityDetails(quality)
fun TrackSelector.selectOption(option: TrackOption, all: ArrayList<TrackOption>): String = getAudioLabel(option, all)

/*
 * Names the root callbacks (ActionDispatcher, DispatchedAction) call on the player's classes, each
 * joined to the member that does that work.
 */
/** The frame-rate strategy for the player's current size (none while mini). */
val PlaybackController.preloadMode: Int
    get() = frameRateStrategy()

/** The chat panel only reads the chat: no message is ever queued to send. */
var LiveChatController.pendingMessage: LiveMessage?
    get() = null
    set(@Suppress("UNUSED_PARAMETER") value) = Unit

/** With no queued message this is never reached; the chat panel has nothing to send with. */
fun LiveChatController.send(@Suppress("UNUSED_PARAMETER") text: String) = Unit

/* Names the account's deferred actions (ActionTask kinds 5 and 6) read on the player's info panels. */
/** The more menu's subscribe loader. */
val MenuBuilder.subscription: ChannelSubscribeController? get() = loader

/** Binds an icon and a label onto a menu row, as [MenuBuilder.bindMenuItem] does. */
fun MenuBuilder.Companion.bindButton(view: View, icon: Int, label: String) = MenuBuilder.bindMenuItem(view, icon, label)

/**
 * The controls-mode action (ActionRunner kind 22) reads the controls' lock as `engine.config.controlsLocked`:
 * the lock lives on the controls overlay the menus drive.
 */
val PlayerMenuController.engine: PlayerMenuController get() = this
val PlayerMenuController.config: ControlsOverlay get() = playerLayer

/*
 * The names the player's files call on its own and on other areas' classes, each on the member
 * that does that work: the more menu's closing actions, the info panels' provider, the stream kind
 * logged on a failure, the overlay host's close, the request that opens the player from a card.
 */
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

/**
 * A stored flag of a history's preference store (its "paused" flag); null when unset or when
 * there is no store (app.dispatch's names file has the non-null form).
 */
fun TaggedHolder?.get(key: String): Boolean? = this?.getBooleanPref(key)

/** The live chat sheet under the name DispatchedAction's kinds 26 and 27 read it by. */
typealias RelatedLoader = LiveChatController

/** The player's 500 ms tick (ControllerTask kind 1) under the name DispatchedAction removes it by. */
typealias ProgressTicker = PlaybackWatchdog
