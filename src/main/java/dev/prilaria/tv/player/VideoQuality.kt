/*
 * One video quality: a height level, HDR, the frame rate in hundredths of a frame per second, a
 * codec label and a bitrate in kbps. The quality menus list these, and the user's quality cap
 * (QualityCap) is one with only the height and HDR set.
 */
package dev.prilaria.tv.player

data class VideoQuality(
    @JvmField val height: Int,
    @JvmField val hdr: Boolean,
    @JvmField val fpsHundredths: Int?,
    @JvmField val codec: String?,
    @JvmField val bitrateKbps: Int?,
) {
    companion object {
        /**
         * Level of a frame size: the shorter side, raised to the 16:9 height of the longer side, so
         * 1920x800 and 1440x1080 are both 1080. 0 when either side is not positive.
         */
        @JvmStatic
        fun fromSize(width: Int, height: Int): Int {
            if (width <= 0 || height <= 0) return 0
            return maxOf(minOf(width, height), (maxOf(width, height) * 9 + 8) / 16)
        }
    }
}

typealias QualityCap = VideoQuality
