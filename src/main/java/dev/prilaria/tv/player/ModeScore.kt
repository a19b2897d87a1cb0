/*
 * Scores a display mode for a frame rate: the mode paired with how far its refresh rate is from a
 * whole multiple of the rate (0 is a perfect match). matchFrameRate sorts by this score, then by
 * the higher refresh rate.
 */
package dev.prilaria.tv.player

import kotlin.math.abs
import kotlin.math.roundToInt

class ModeScore(private val fps: Float) : (Any?) -> Any? {
    override fun invoke(mode: Any?): Any? {
        val ratio = (mode as DisplayModeInfo).refreshRate / fps
        val multiple = ratio.roundToInt().coerceAtLeast(1)
        return Pair(mode, abs(ratio - multiple) / multiple)
    }
}
