/*
 * The video-variant helpers ComponentHolder's quality-track kinds call: the menu level of a frame
 * size, the VIDEO-RANGE attribute of an HLS variant tag, and the quality menu's entries.
 */
package dev.prilaria.tv.player

object VariantSelectorKt {
    /** The VIDEO-RANGE value of a variant tag (SDR, PQ or HLG) as group 1. */
    val videoRangeRegex = Regex("VIDEO-RANGE=([A-Z]+)")

    /** The menu level of a frame size; 0 when the size has none. */
    fun qualityLabel(width: Int, height: Int): Int = VideoQuality.fromSize(width, height)

    /**
     * One entry per distinct quality, highest level first; at one level HDR comes before SDR, then
     * the higher frame rate and the higher bitrate.
     */
    fun buildLabels(qualities: List<VideoQuality>): List<VideoQuality> =
        qualities.distinct().sortedWith(
            compareByDescending<VideoQuality> { it.height }
                .thenByDescending { it.hdr }
                .thenByDescending { it.fpsHundredths ?: 0 }
                .thenByDescending { it.bitrateKbps ?: 0 }
        )
}
