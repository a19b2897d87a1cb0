/*
 * Applies a ValueAnimator's current value to a target chosen by kind: a SeekBar's focus fraction,
 * a NavRail's expansion, a view's alpha, a TextView's horizontal offset, a TvSwitch's progress, or
 * a Float callback. Any kind without its own case invalidates the parent of a view reached through
 * a TaggedHolder. target must have the type that its kind expects.
 */
package dev.prilaria.tv.player

import android.animation.ValueAnimator
import android.view.View
import android.widget.TextView
import app.dispatch.TaggedHolder
import app.dispatch.anchor
import dev.prilaria.tv.shell.NavRail
import dev.prilaria.tv.shell.applyProgress
import dev.prilaria.tv.shell.expandProgress
import dev.prilaria.tv.ui.TvSwitch

class AnimatorUpdateHandler(val kind: Int, val target: Any) :
    ValueAnimator.AnimatorUpdateListener {

    // Вид 9: перерисовка родителя вида, на который ссылается держатель.
    constructor(holder: TaggedHolder, view: View) : this(9, holder)

    /**
     * animatedValue is cast to Float, so the animator must produce float values or the cast
     * throws.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            0 -> (target as SeekBar).apply {
                focusFraction = animation.animatedValue as Float
                invalidate()
            }
            1 -> (target as NavRail).run {
                expandProgress = animation.animatedValue as Float
                applyProgress(expandProgress)
            }
            2 -> (target as (Float) -> Unit).invoke(animation.animatedValue as Float)
            3 -> (target as View).alpha = animation.animatedValue as Float
            4 -> (target as (Float) -> Unit).invoke(animation.animatedValue as Float)
            5 -> (target as TextView).translationX = animation.animatedValue as Float
            6 -> (target as (Float) -> Unit).invoke(animation.animatedValue as Float)
            7 -> (target as (Float) -> Unit).invoke(animation.animatedValue as Float)
            8 -> (target as TvSwitch).run {
                progress = animation.animatedValue as Float
                invalidate()
            }
            else -> (((target as TaggedHolder).anchor as View).parent as View).invalidate()
        }
    }
}
