/*
 * Draws a loading placeholder grid of video cards, each a 16:9 thumbnail and two text bars, swept
 * by a diagonal shine. onMeasure picks the column count and natural height, buildRects lays out
 * every bar once per layout into a flat cache, and onDraw moves one shared gradient over all of
 * them by shineProgress. The endless shimmer runs only while attached and shown; stopping it
 * resets shineProgress to 1 and redraws.
 */
package dev.prilaria.tv.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import dev.prilaria.tv.R
import dev.prilaria.tv.player.AnimatorUpdateHandler
import dev.prilaria.tv.settings.SettingsFunction
import kotlin.jvm.internal.Ref.IntRef
import kotlin.math.max
import kotlin.math.roundToInt

class Skeleton(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    var rows: Int = 1
        set(value) { if (field == value) return; field = value; requestLayout(); invalidate() }

    var fixedColumns: Int? = null
        set(value) { if (field == value) return; field = value; requestLayout(); invalidate() }

    private val density = resources.displayMetrics.density
    private var columns = 4

    private val cardInset = resources.getDimension(R.dimen.card_inset)
    private val cardTextHeight = resources.getDimension(R.dimen.card_text)
    private val cardGap = resources.getDimension(R.dimen.card_gap)

    private val baseColor = context.getColor(R.color.surface)
    private val shineWidth = 260 * density
    /**
     * A band shineWidth wide that goes from the base color to the shine color and back; CLAMP
     * keeps everything outside the band at the base color.
     */
    private val shader = LinearGradient(
        0f, 0f, shineWidth, 0f,
        intArrayOf(baseColor, context.getColor(R.color.skeleton_shine), baseColor),
        floatArrayOf(0f, 0.5f, 1f),
        Shader.TileMode.CLAMP,
    )
    private val shaderMatrix = Matrix()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = baseColor
        this.shader = this@Skeleton.shader
    }

    @JvmField
    var shineProgress = 1f

    /** The shine position under the name the shimmer step writes. */
    var shimmer: Float
        get() = shineProgress
        set(value) { shineProgress = value }
    private var animator: ValueAnimator? = null
    private var cachedRects: FloatArray? = null

    init {
        isFocusable = false
        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isShown) startShimmer()
    }

    override fun onDetachedFromWindow() {
        stopShimmer()
        super.onDetachedFromWindow()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Visibility can change before attach; the shimmer is only started or stopped once
        // attached, where isShown also reflects ancestors.
        if (!isAttachedToWindow) return
        if (isShown) startShimmer() else stopShimmer()
    }

    fun startShimmer() {
        // Keeps a single animator, so repeated visibility changes do not stack them.
        if (animator != null) return
        val listener = SettingsFunction(6, this)
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 1600L
            repeatCount = ValueAnimator.INFINITE
            interpolator = FieldVisitor()
            addUpdateListener(AnimatorUpdateHandler(6, listener))
            start()
        }
    }

    fun stopShimmer() {
        animator?.cancel()
        animator = null
        shineProgress = 1f
        invalidate()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        cachedRects = null
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Without fixedColumns, one column per 216 dp, rounded, at least 3: at density 2 a 1920 px
        // width is 960 dp, 4.44, so 4 columns; 500 dp gives 2, raised to 3. A zero width falls
        // back to 4.
        columns = fixedColumns ?: run {
            val availableDp = (width - paddingLeft - paddingRight) / density
            if (availableDp <= 0f) 4 else (availableDp / 216f).roundToInt().coerceAtLeast(3)
        }

        val height = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            MeasureSpec.getSize(heightMeasureSpec)
        } else {
            val cellWidth = (width - paddingLeft - paddingRight) / columns.toFloat()
            val cardHeight = (cellWidth - 2 * cardInset) * 9f / 16f + 2 * cardInset + cardTextHeight
            // Rows of card height plus gap, less the gap after the last row; resolveSize then
            // keeps it within an AT_MOST limit.
            val natural = paddingTop + rows * (cardHeight + cardGap) - cardGap + paddingBottom
            resolveSize(natural.roundToInt(), heightMeasureSpec)
        }
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        val rects = cachedRects ?: buildRects().also { cachedRects = it }

        val angle = 0.32f
        val sin = kotlin.math.sin(angle)
        val cos = kotlin.math.cos(angle)
        // The view's extent along the band's rotated axis; offset runs from -shineWidth, band
        // wholly before the view, to diag, band past the far corner. E.g. width 1000, height 500,
        // shineWidth 260: diag about 1106, and progress 0.5 gives offset about 423. At the resting
        // progress of 1 the cards show only the base color.
        val diag = width * cos + height * sin
        val travel = diag + shineWidth
        val offset = -shineWidth + shineProgress * travel

        // Rotate first, then translate along the same angle, so the band moves along its own axis.
        shaderMatrix.setRotate(Math.toDegrees(angle.toDouble()).toFloat())
        shaderMatrix.postTranslate(offset * cos, offset * sin)
        shader.setLocalMatrix(shaderMatrix)

        var i = 0
        while (i < rects.size) {
            val l = rects[i]
            val t = rects[i + 1]
            val r = rects[i + 2]
            val b = rects[i + 3]
            val c = rects[i + 4]
            canvas.drawRoundRect(l, t, r, b, c, c, paint)
            i += 5
        }
    }

    // Each placeholder is stored as five floats: left, top, right, bottom and corner radius.
    private fun buildRects(): FloatArray {
        val gridWidth = (width - paddingLeft - paddingRight).toFloat()
        val cellWidth = gridWidth / columns
        val cardWidth = cellWidth - 2 * cardInset
        val thumbHeight = cardWidth * 9f / 16f
        val stride = thumbHeight + 2 * cardInset + cardTextHeight + cardGap
        val titleW = max(0f, cardWidth - density)

        // Room for exactly three quads of five floats per card, filled in order through count.
        val out = FloatArray(rows * columns * 3 * 5)
        val count = IntRef()
        for (y in 0 until rows) {
            val top = y * stride + paddingTop + cardInset
            for (x in 0 until columns) {
                val left = x * cellWidth + paddingLeft + cardInset
                val thumbBottom = top + thumbHeight
                // Thumbnail with 14 dp corners; the title bar, 86% of titleW and 12 dp tall,
                // starts 12 dp below it, and the author bar, 54% and 10 dp tall, 20 dp below the
                // title's top.
                addQuad(out, count, left, top, left + cardWidth, thumbBottom, 14 * density)
                val infoTop = thumbBottom + 12 * density
                addQuad(out, count, left + 1 * density, infoTop, left + 1 * density + titleW * 0.86f, infoTop + 12 * density, 5 * density)
                val authorTop = infoTop + 20 * density
                addQuad(out, count, left + 1 * density, authorTop, left + 1 * density + titleW * 0.54f, authorTop + 10 * density, 5 * density)
            }
        }
        return out
    }

    companion object {
        @JvmStatic
        fun addQuad(out: FloatArray, count: IntRef, l: Float, t: Float, r: Float, b: Float, c: Float) {
            // Writes one quad at the running index and advances it by five; the caller sizes out
            // for every quad.
            val i = count.element
            out[i] = l
            out[i + 1] = t
            out[i + 2] = r
            out[i + 3] = b
            out[i + 4] = c
            count.element = i + 5
        }
    }
}
