/*
 * Draws a focusable progress bar in layers: the track, buffered and played fills,
 * category-coloured skip spans and highlight ticks, then the thumb. drawRange splits every fill
 * into pieces at the chapter breaks. Setters clamp fractions to 0..1 and invalidate, so onDraw
 * always reads current values. Focus changes animate focusFraction, and onDraw derives the bar
 * height and thumb size from it. The animator is cancelled on every focus change and on detach.
 */
package dev.prilaria.tv.player

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import dev.prilaria.tv.R
import dev.prilaria.tv.content.SegmentCategory
import dev.prilaria.tv.ui.Easing
import v.Interpolation

class SeekBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * Fraction of the track played; out-of-range values are clamped, so 1.3 becomes 1.
     */
    var played = 0f
        @JvmName("assignPlayed") set(value) { field = value.coerceIn(0f, 1f); invalidate() }

    var buffered = 0f
        @JvmName("assignBuffered") set(value) { field = value.coerceIn(0f, 1f); invalidate() }

    /** PlaybackController's names for setting played and buffered. */
    fun setPlayed(fraction: Float) {
        played = fraction
    }

    fun setBuffered(fraction: Float) {
        buffered = fraction
    }

    // While the user scrubs the seekbar: where the thumb sits.
    var previewFraction: Float? = null
        set(value) { field = value?.coerceIn(0f, 1f); invalidate() }

    // Focus state: 0 = at rest, 1 = engaged state (bar grown, thumb enlarged and
    // glowing), animated between on focus changes.
    var focusFraction = 0f
    private var focusAnimator: ValueAnimator? = null

    /**
     * Fractions along the track where drawRange leaves a gap; the list is sorted before it is
     * stored.
     */
    var chapterBreaks: List<Float> = emptyList()
        set(value) { field = value.sorted(); invalidate() }

    // Segments to skip, drawn as category-coloured spans.
    var skipMarks: List<SkipMark> = emptyList()
        set(value) { field = value; invalidate() }

    // Fractions to accent with a small tick mark.
    var highlightMarks: List<Float> = emptyList()
        set(value) { field = value; invalidate() }

    private val density = resources.displayMetrics.density
    private val markGap = 2 * density
    private val barSize = 4.5f * density
    private val activeBarSize = 8f * density
    private val thumbRadius = 5f * density
    private val activeThumbRadius = 8.5f * density
    private val haloExtra = 4.5f * density

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = context.getColor(R.color.progress_track) }
    private val bufferedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = context.getColor(R.color.progress_buffered) }
    private val playedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = context.getColor(R.color.text) }
    private val segmentPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val highlightPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = context.getColor(R.color.segment_highlight) }
    private val sponsorColor = context.getColor(R.color.segment_sponsor)
    private val introOutroColor = context.getColor(R.color.segment_intro_outro)
    private val promotionColor = context.getColor(R.color.segment_promotion)
    private val fillerColor = context.getColor(R.color.segment_filler)

    // Soft glow ring drawn around the thumb when the SeekBar is being engaged.
    private val haloPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = context.getColor(R.color.focus_halo) }

    /**
     * Reused for every rounded rectangle in onDraw and drawRange, so drawing a frame allocates
     * nothing.
     */
    private val scratchRect = RectF()

    init {
        isFocusable = true
        // Focus is drawn as a grown bar and enlarged thumb inside this View, so
        // opt out of the shared focus ring.
        setTag(R.id.focus_ring_off, true)
        // 16dp of side padding leaves room for the thumb at either end, since the largest thumb
        // plus halo reaches 8.5 + 4.5 = 13dp past the track end.
        setPadding((16 * density).toInt(), 0, (16 * density).toInt(), 0)
    }

    override fun onDraw(canvas: Canvas) {
        val left = paddingLeft.toFloat()
        val right = (width - paddingRight).toFloat()
        val trackWidth = right - left
        val centerY = height / 2f

        // Held to 0..1.15, so animation values outside that range are pinned to its ends before
        // they size the bar and thumb.
        val engaged = focusFraction.coerceIn(0f, 1.15f)
        val barHeight = Interpolation.lerp(activeBarSize, barSize, engaged, barSize)

        // While the user scrubs, the preview position replaces the played position for both the
        // played fill and the thumb.
        val playedX = left + trackWidth * (previewFraction ?: played)

        drawRange(canvas, left, right, trackPaint, centerY, barHeight)
        drawRange(canvas, left, left + trackWidth * buffered, bufferedPaint, centerY, barHeight)
        drawRange(canvas, left, playedX, playedPaint, centerY, barHeight)

        // Skip spans are drawn after the fills, so they cover the played and buffered colours over
        // their range.
        skipMarks.forEach { mark ->
            segmentPaint.color = when (mark.category) {
                SegmentCategory.SPONSOR -> sponsorColor
                SegmentCategory.SELF_PROMO, SegmentCategory.INTERACTION -> promotionColor
                SegmentCategory.INTRO, SegmentCategory.OUTRO -> introOutroColor
                SegmentCategory.MUSIC_OFF_TOPIC, SegmentCategory.FILLER, SegmentCategory.PREVIEW -> fillerColor
                SegmentCategory.HIGHLIGHT -> highlightPaint.color
            }
            drawRange(
                canvas,
                left + trackWidth * mark.range.start,
                left + trackWidth * mark.range.endInclusive,
                segmentPaint,
                centerY,
                barHeight,
            )
        }

        // Ticks are 3dp wide and barHeight plus 4dp tall, so they stick out 2dp above and below
        // the bar in any focus state.
        val tickWidth = 1.5f * density
        val tickHeight = 2f * density + barHeight / 2f
        for (fraction in highlightMarks) {
            val x = left + trackWidth * fraction.coerceIn(0f, 1f)
            scratchRect.set(x - tickWidth, centerY - tickHeight, x + tickWidth, centerY + tickHeight)
            canvas.drawRoundRect(scratchRect, tickWidth, tickWidth, highlightPaint)
        }

        val thumbR = Interpolation.lerp(activeThumbRadius, thumbRadius, engaged, thumbRadius)
        // Soft glow around the thumb while focused — drawn under the thumb so
        // only the halo rim shows, fading in as the engaged state settles.
        if (engaged > 0.05f) {
            // At full engagement the alpha is 61 of 255; both the alpha and the extra radius scale
            // with engaged, capped at 1.
            haloPaint.alpha = (61 * engaged.coerceAtMost(1f)).toInt() // ~24% max
            canvas.drawCircle(playedX, centerY, haloExtra * engaged.coerceAtMost(1f) + thumbR, haloPaint)
        }
        canvas.drawCircle(playedX, centerY, thumbR, playedPaint)
    }

    /**
     * Draws the part of start..end that falls inside each chapter piece. An empty or reversed
     * range draws nothing, so a played fraction of 0 shows no fill. Looping one index past the
     * last break uses boundary 1, which closes the final piece at the right edge with no gap.
     * Example with left 0, trackWidth 1000, density 1 and breaks [0.5]: the pieces are 0..499 and
     * 501..1000, so a fill to 700 draws 0..499 and 501..700.
     */
    private fun drawRange(canvas: Canvas, start: Float, end: Float, paint: Paint, centerY: Float, barHeight: Float) {
        if (end <= start) return
        val left = paddingLeft.toFloat()
        val trackWidth = (width - paddingRight) - left
        val halfBar = barHeight / 2f
        // Chapter marks carve the bar into segments with gaps between them.
        var segmentStart = left
        for (index in 0..chapterBreaks.size) {
            val boundary = chapterBreaks.getOrElse(index) { 1f }
            val gap = markGap
            val gapStart = if (boundary >= 1f) left + trackWidth else trackWidth * boundary + left - gap / 2f
            val from = maxOf(segmentStart, start)
            val to = minOf(gapStart, end)
            if (to > from) {
                scratchRect.set(from, centerY - halfBar, to, centerY + halfBar)
                // The corner radius is capped at half the piece width, so short pieces stay
                // rounded instead of distorting.
                val corner = minOf(halfBar, (to - from) / 2f)
                canvas.drawRoundRect(scratchRect, corner, corner, paint)
            }
            segmentStart = gap / 2f + (boundary * trackWidth + left)
        }
    }

    /**
     * Each change cancels the running animator and starts from the current focusFraction, so
     * reversing focus mid-animation carries on from where it stopped. While the view is detached,
     * the target is applied at once with no animation.
     */
    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        focusAnimator?.cancel()
        val target = if (gainFocus) 1f else 0f
        if (!isAttachedToWindow) {
            focusFraction = target
            invalidate()
            return
        }
        focusAnimator = ValueAnimator.ofFloat(focusFraction, target).apply {
            duration = 180
            interpolator = if (gainFocus) Easing.enter else Easing.exit
            addUpdateListener {
                focusFraction = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    /**
     * Cancelled so the update listener stops invalidating a detached view.
     */
    override fun onDetachedFromWindow() {
        focusAnimator?.cancel()
        super.onDetachedFromWindow()
    }
}
