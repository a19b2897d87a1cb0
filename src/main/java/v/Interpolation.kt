/*
 * Linear interpolation for the seek bar's focus animation.
 */
package v

object Interpolation {
    /** base plus the step from [from] to [to] scaled by [fraction]; base is usually [from]. */
    @JvmStatic
    fun lerp(to: Float, from: Float, fraction: Float, base: Float): Float = base + (to - from) * fraction
}
