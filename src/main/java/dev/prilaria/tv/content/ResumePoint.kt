/*
 * Where to resume a video: the video and the position in milliseconds to start from.
 */
package dev.prilaria.tv.content

data class ResumePoint(val video: Video, val positionMs: Long) {
    constructor(video: Video, positionMs: Int) : this(video, positionMs.toLong())

    companion object {
        /**
         * The second to start at from saved progress: the progress counts only inside the video
         * and before its last 10 s (see sanitizeIndex); otherwise playback starts at 0.
         */
        @JvmStatic
        fun startSeconds(progressSec: Int, durationSec: Int?): Long = sanitizeIndex(progressSec, durationSec).toLong()
    }
}
