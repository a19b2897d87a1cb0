/*
 * Turns a picked Video into a player action. The constructor's argument order sets the mode: one
 * order plays the video from the queue; the other shows the video only when that queue is the
 * session's current item.
 */
package dev.prilaria.tv.player

import dev.prilaria.tv.content.FocusMode
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.content.youtube.showVideo

class VideoSelectionCallback private constructor(
    private val mode: Int,
    private val context: PlayerMenuController,
    private val playlist: PlaybackQueue,
) : (Video) -> Unit {

    /**
     * Queue-first argument order selects mode 0, which plays the video. The swapped order selects
     * the show-only mode.
     */
    constructor(playlist: PlaybackQueue, context: PlayerMenuController) : this(0, context, playlist)

    constructor(context: PlayerMenuController, playlist: PlaybackQueue) : this(1, context, playlist)

    override fun invoke(video: Video) {
        when (mode) {
            // Play the chosen video from this queue
            0 -> {
                // Videos are matched by id, not by identity. An id not in the queue gives -1, and
                // then nothing plays.
                val i = playlist.getOrderedItems().indexOfFirst { it.id == video.id }
                if (i >= 0) context.trackManager.session.playAt(i)
            }
            // Show the video only while this queue is current and the player is in state 3 or 4
            else -> {
                val nodes = context.trackManager
                // With no player the state is null, so neither accepted value matches and the
                // video stays hidden.
                val playbackState = nodes.session.getPlayer()?.playbackState

                val session = nodes.session
                // This is an identity check: an equal but separate queue object does not count as
                // current.
                if (session.active && session.getCurrentQueueItem() === playlist) {
                    if (playbackState == 3 || playbackState == 4) {
                        context.contentSource.showVideo(video, FocusMode.FOCUS)
                    }
                }
            }
        }
    }
}
