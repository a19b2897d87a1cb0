/*
 * Callbacks of one player's requests. kind 0 (segments, video): the skip segments of a video
 * arrived; kind 1 (segments, onDetails): the details arrived, the request is over and onDetails
 * gets them; kind 3 (controller, handle): the handle's video format changed, so the display mode
 * follows its frame rate while that handle plays.
 */
package dev.prilaria.tv.player

import androidx.media3.common.Format
import dev.prilaria.tv.content.Video

class ResultCallback(private val kind: Int, private val target: Any?, private val extra: Any?) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any? {
        val result = if (value is Result<*>) value.getOrNull() else value
        when (kind) {
            0 -> (target as SegmentsController).applySegments(extra as Video, result)
            1 -> {
                (target as SegmentsController).detailsRequest = null
                if (result != null) (extra as (Any?) -> Any?).invoke(result)
            }
            3 -> {
                val controller = target as PlaybackController
                val format = value as? Format
                if (format != null && controller.playerHandle === extra && format.frameRate > 0f) {
                    controller.matchFrameRate(format.frameRate)
                }
            }
        }
        return Unit
    }
}
