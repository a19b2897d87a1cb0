/*
 * Listens to a PlayerHandle's player events, passing format changes to its onFormatChanged
 * callback and tracking its decoderName; it ignores every other event.
 */
package dev.prilaria.tv.player

import androidx.media3.common.Format
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.analytics.AnalyticsListener

class DecoderEventRelay(val owner: PlayerHandle) : AnalyticsListener {

    override fun onVideoInputFormatChanged(event: AnalyticsListener.EventTime, format: Format, evaluation: DecoderReuseEvaluation?) {
        owner.onFormatChanged?.invoke(format)
    }

    /**
     * Clears the name only when it matches, so an event for another decoder keeps the current one.
     */
    override fun onVideoDecoderReleased(event: AnalyticsListener.EventTime, decoderName: String) {
        if (owner.decoderName == decoderName) {
            owner.decoderName = null
        }
    }

    override fun onVideoDecoderInitialized(event: AnalyticsListener.EventTime, decoderName: String, initializedMs: Long, durationMs: Long) {
        owner.decoderName = decoderName
    }
}
