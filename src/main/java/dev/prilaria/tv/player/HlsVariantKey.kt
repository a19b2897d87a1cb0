/*
 * Builds a value key from a Format's size, frame rate, bitrates and video codec, so formats that
 * describe the same HLS variant are equal and hash alike.
 */
package dev.prilaria.tv.player

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.util.Util

data class HlsVariantKey private constructor(
    val width: Int,
    val height: Int,
    val frameRate: Float,
    val averageBitrate: Int,
    val peakBitrate: Int,
    val codec: String?,
) {
    /**
     * Only the video part of the codecs string is kept, so formats that differ only in audio codec
     * give equal keys.
     */
    constructor(f: Format) : this(
        width = f.width,
        height = f.height,
        frameRate = f.frameRate,
        averageBitrate = f.averageBitrate,
        peakBitrate = f.peakBitrate,
        codec = Util.getCodecsOfType(f.codecs, C.TRACK_TYPE_VIDEO),
    )

    override fun toString(): String =
        "HlsKey(width=$width, height=$height, frameRate=$frameRate, averageBitrate=$averageBitrate, " +
            "peakBitrate=$peakBitrate, codec=$codec)"
}
