/*
 * Orders the video qualities a stream offers and picks the one that fits a chosen quality, for
 * TrackSelector's quality menu and overrides.
 */
package dev.prilaria.tv.player

import app.dispatch.ComponentHolder
import dev.prilaria.tv.settings.Codec

object VideoQualities {
    /** Tallest first, then HDR, higher frame rate and higher bitrate; duplicates dropped. */
    private val order = ChainedComparator(5, ChainedComparator(4, ChainedComparator(3, PlayerComparator(1))))

    @Suppress("UNCHECKED_CAST")
    fun sortVariants(variants: List<VideoQuality>): List<VideoQuality> =
        variants.distinct().sortedWith(order as Comparator<VideoQuality>)

    /**
     * The variant itself when it is offered; else, among the variants of the same height, the one
     * with the same HDR flag, then the preferred codec, then the same frame rate, in menu order.
     * Null when no variant has that height.
     */
    fun pickClosestVariant(quality: VideoQuality?, variants: List<VideoQuality>, codecName: String?): VideoQuality? {
        quality ?: return null
        if (quality in variants) return quality
        return sortVariants(variants.filter { it.height == quality.height })
            .sortedWith(
                compareBy<VideoQuality> { it.hdr != quality.hdr }
                    .thenBy { codecName != null && it.codec != codecName }
                    .thenBy { quality.fpsHundredths != null && it.fpsHundredths != quality.fpsHundredths },
            )
            .firstOrNull()
    }
}

/** The codec label VideoQuality carries for this codec preference; null for automatic. */
val Codec.codecName: String?
    get() = when (this) {
        Codec.AUTO -> null
        Codec.AV1 -> "AV1"
        Codec.VP9 -> "VP9"
        Codec.H264 -> "H.264"
    }

/** A kind-15 ComponentHolder's track options (its target slot), one per selectable video track. */
@Suppress("UNCHECKED_CAST")
val ComponentHolder.options: List<RenderTarget>
    get() = target as List<RenderTarget>

/** PlayerSelections' and PlayerHost's name for the quality labels. */
val ComponentHolder.value: Any? get() = state

/** PlayerSelections' and PlayerHost's name for VideoQuality. */
typealias QualityTrack = VideoQuality

/** The level HdrTrackSelector scores a video track's size by (VideoQuality.fromSize). */
object VideoResolution {
    @JvmStatic
    fun score(width: Int, height: Int): Int = VideoQuality.fromSize(width, height)
}

/** QualitySwitcher's name for a rendition's height level. */
val VideoQuality.level: Int get() = height

/** A quality's key among the listed ones (PlaybackController's TrackSelector.qualityLabel takes it). */
val VideoQuality.id: String get() = toString()
