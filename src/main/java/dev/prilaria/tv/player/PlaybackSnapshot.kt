/*
 * What the remote link publishes about local playback: the video, its phase, position and length
 * in milliseconds, and which transport actions apply. PlaybackController.snapshot builds it from
 * the player; a load still being fetched is reported with its video and start position only, as
 * buffering.
 */
package dev.prilaria.tv.player

data class PlaybackSnapshot(
    val videoId: String?,
    val phase: PlaybackPhase = PlaybackPhase.BUFFERING,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val seekable: Boolean = false,
    val hasPrevious: Boolean = false,
    val hasNext: Boolean = false,
) {
    companion object {
        /** Nothing is playing. */
        @JvmField
        val EMPTY = PlaybackSnapshot(null, PlaybackPhase.IDLE)
    }
}
