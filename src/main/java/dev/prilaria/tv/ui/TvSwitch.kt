/*
 * Draws an on/off switch whose whole look comes from one progress value, 0 for off and 1 for on.
 * setChecked stores the state, then either jumps progress to its target or tweens it over 200 ms
 * from its current value. A reversal mid-slide therefore continues from where the knob is. onDraw
 * derives everything from progress: the blended track color, a stroke whose alpha scales with
 * progress, and the knob's position and color.
 */
package dev.prilaria.tv.ui

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import dev.prilaria.tv.R


/**
 * A switch drawn as a pill track with a round knob. Track and knob colors tween between
 * their off and on colors as the knob slides, and a thin stroke fades in while on.
 */
class TvSwitch(
    context: Context,
    attrs: AttributeSet?,
) : View(context, attrs), AnimatorHolder {

    var checked = false
    var progress = 0f
    override var animator: ValueAnimator? = null

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = resources.displayMetrics.density
        color = context.getColor(R.color.switch_on_stroke)
    }
    private val strokeAlpha = strokePaint.alpha // the stroke color's own alpha, faded by progress
    private val trackRect = RectF()
    private val offTrackColor = context.getColor(R.color.switch_off)
    private val onTrackColor = context.getColor(R.color.switch_on)
    private val offKnobColor = context.getColor(R.color.switch_off_knob)
    private val onKnobColor = context.getColor(R.color.switch_on_knob)
    private val colorEvaluator = ArgbEvaluator()

    fun setChecked(value: Boolean, animate: Boolean) {
        // Returns early only when the value is unchanged and no animator is held. While an
        // animator is held, the call goes on and re-targets.
        if (value == checked && animator == null) return
        checked = value
        animator?.cancel()
        val target = if (value) 1f else 0f
        // The switch snaps when not animating or not attached, since a tween could not run
        // visibly.
        if (!animate || !isAttachedToWindow) {
            progress = target
            invalidate()
            return
        }
        // The tween starts from the current progress. For example, turning off at 0.4 animates
        // from 0.4 to 0.
        animator = ValueAnimator.ofFloat(progress, target).apply {
            duration = 200
            interpolator = FadeInterpolator.standard
            addUpdateListener { va ->
                progress = va.animatedValue as Float
                invalidate()
            }
            addListener(AnimationCallbacks(this@TvSwitch, 2))
            start()
        }
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        animator = null
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val h = height.toFloat()
        val w = width.toFloat()
        val d = resources.displayMetrics.density
        trackRect.set(0f, 0f, w, h)
        // ArgbEvaluator blends each ARGB channel by progress.
        trackPaint.color = colorEvaluator.evaluate(progress, offTrackColor, onTrackColor) as Int
        // Full pill: radius = half the height.
        canvas.drawRoundRect(trackRect, h / 2f, h / 2f, trackPaint)
        // Below 0.01 the stroke would be almost invisible, so it is skipped.
        if (progress > 0.01f) {
            // Stroke inset by half its width so it stays inside the track.
            val inset = strokePaint.strokeWidth / 2f
            trackRect.inset(inset, inset)
            // For example, a stroke color alpha of 255 at progress 0.5 gives 127.
            strokePaint.alpha = (strokeAlpha * progress).toInt()
            canvas.drawRoundRect(trackRect, h / 2f - inset, h / 2f - inset, strokePaint)
        }

        // Knob radius: half the height minus a gap of 14% of the height, clamped to 2..3dp.
        val pad = (h * 0.14f).coerceIn(d * 2f, d * 3f)
        val knobRadius = h / 2f - pad
        // trackPaint is reused for the knob after the track has been drawn.
        trackPaint.color = colorEvaluator.evaluate(progress, offKnobColor, onKnobColor) as Int
        // The knob center travels between h/2 and w - h/2. For example, with w = 80 and h = 40 it
        // goes from 20 to 60 and sits at 40 at progress 0.5.
        val start = h / 2f
        val end = w - h / 2f
        canvas.drawCircle(
            start + (end - start) * progress,
            h / 2f,
            knobRadius,
            trackPaint,
        )
    }
}
