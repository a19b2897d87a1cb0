/*
 * Volume levelling: whether it is on, and the loudness correction of the video it last applied to.
 */
package util

import dev.prilaria.tv.content.Loudness

class LoudnessNormalizer(@JvmField var enabled: Boolean) {
    @JvmField var videoId: String? = null
    @JvmField var loudness: Loudness? = null

    /** The statistics sheet's name for enabled. */
    val leveling: Boolean
        get() = enabled
}
