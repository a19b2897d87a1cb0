/* Names MainActivity gives to members of the player classes. */
package dev.prilaria.tv.player

import dev.prilaria.tv.content.Video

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
