/*
 * Draws two soft elliptical glows: a large one off the top-right edge, recolored to currentColor
 * on every draw, and a faint fixed-color one off the bottom-left corner. onSizeChanged rebuilds
 * both gradients and their rectangles through applyGlow, and onDraw only fills them. animateTo
 * replaces any running color animation with a new 320 ms one. Attach registers a settings
 * listener, and detach runs the paired deferred action and cancels any animation.
 */
package dev.prilaria.tv.ui

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import dev.prilaria.tv.R
import dev.prilaria.tv.player.AnimatorUpdateHandler
import dev.prilaria.tv.player.DeferredAction2
import dev.prilaria.tv.settings.SettingsFunction

import java.util.WeakHashMap

class Glow(context: Context, attrs: AttributeSet?) : View(context, attrs), AnimatorHolder {

    private val restColor = context.getColor(R.color.glow_rest)

    @JvmField
    var currentColor = restColor

    private val topPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bottomPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val topBounds = RectF()
    private val bottomBounds = RectF()

    override var animator: ValueAnimator? = null
    private var subscription: DeferredAction2? = null

    private var lastColor: Int? = null

    @JvmField
    var imageView: ImageView? = null

    @JvmField
    var drawable: Drawable? = null

    /** The image the tint is taken from, and the drawable it was last taken from. */
    var image: ImageView?
        get() = imageView
        set(value) { imageView = value }
    var sourceDrawable: Drawable?
        get() = drawable
        set(value) { drawable = value }

    /** The same image and drawable under the names the activity's callbacks use; [setColor] tints. */
    var source: ImageView?
        get() = imageView
        set(value) { imageView = value }
    var lastDrawable: Drawable?
        get() = drawable
        set(value) { drawable = value }
    fun setColor(color: Int) = animateTo(color)

    /** Tint used when the focused view shows no image. */
    val fallbackColor: Int get() = restColor

    /** Tints the glow after the focused [view]'s image, unless keys are repeating fast. */
    fun follow(view: View) {
        image = view as? ImageView ?: findImage(view)
        if (!FastScroll.enabled) SettingsFunction(5, this)(false)
    }

    private fun findImage(view: View): ImageView? {
        if (view is ImageView) return view.takeIf { it.drawable != null }
        if (view !is android.view.ViewGroup) return null
        for (i in 0 until view.childCount) findImage(view.getChildAt(i))?.let { return it }
        return null
    }

    /**
     * Decorative only: it never takes focus and is hidden from accessibility services.
     */
    init {
        isFocusable = false
        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    fun animateTo(newColor: Int) {
        // Returns early only when the color already matches and nothing is running; while an
        // animation is in flight, even the same color replaces it.
        if (newColor == currentColor && animator == null) {
            return
        }

        animator?.cancel()

        // The new animation starts from currentColor as it stands at this call, after the old one
        // has been cancelled.
        val fromColor = currentColor
        val updater = GlowColorUpdater(this, fromColor, newColor)
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 320L
            interpolator = FadeInterpolator.enter
            addUpdateListener(AnimatorUpdateHandler(7, updater))
            start()
            addListener(AnimationCallbacks(this@Glow, 1))
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val registry = ListenerRegistry.instance
        val listener = SettingsFunction(5, this)
        registry.listeners.add(listener)
        // The listener just added is paired with a deferred action kept in subscription, which
        // onDetachedFromWindow runs once.
        subscription = DeferredAction2(
            13,
            registry,
            listener,
        )
    }

    override fun onDetachedFromWindow() {
        // Cleared after running, so a second detach does nothing; the animator is dropped too, so
        // animateTo starts fresh after reattaching.
        subscription?.invoke()
        subscription = null
        animator?.cancel()
        animator = null
        super.onDetachedFromWindow()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // For a 1920x1080 view: center (1190.4, -129.6) and radii 1152 and 604.8, so the bounds
        // run from (38.4, -734.4) to (2342.4, 475.2), mostly above the view.
        applyGlow(
            paint = topPaint,
            color = android.graphics.Color.argb(0x55, 255, 255, 255),
            cx = w * 0.62f,
            cy = h * -0.12f,
            rx = w * 0.60f,
            ry = h * 0.56f,
            bounds = topBounds,
        )

        applyGlow(
            paint = bottomPaint,
            color = android.graphics.Color.argb(0x24, android.graphics.Color.red(0xFF3E568E.toInt()), android.graphics.Color.green(0xFF3E568E.toInt()), android.graphics.Color.blue(0xFF3E568E.toInt())),
            cx = w * -0.04f,
            cy = h * 1.06f,
            rx = w * 0.30f,
            ry = h * 0.34f,
            bounds = bottomBounds,
        )
    }

    override fun onDraw(canvas: Canvas) {
        if (width == 0 || height == 0) return

        val current = currentColor
        // Rebuild the tint filter only when the color has changed since the last draw.
        if (lastColor == null || current != lastColor) {
            lastColor = currentColor
            // SRC_IN keeps the gradient's alpha shape but replaces its color with currentColor
            // forced opaque, so the glow's strength comes from the gradient, not the tint.
            topPaint.colorFilter = PorterDuffColorFilter(currentColor or 0xFF000000.toInt(), PorterDuff.Mode.SRC_IN)
        }
        canvas.drawRect(topBounds, topPaint)
        canvas.drawRect(bottomBounds, bottomPaint)
    }

    companion object {
        @JvmField
        val argbEvaluator = ArgbEvaluator()

        @JvmField
        val instances = WeakHashMap<Any, Any>()

        @JvmStatic
        fun applyGlow(
            paint: Paint,
            color: Int,
            cx: Float,
            cy: Float,
            rx: Float,
            ry: Float,
            bounds: RectF,
        ) {
            // The middle stop keeps a third of the alpha, e.g. 0x55 (85) becomes 28.
            val transparent = android.graphics.Color.argb(
                android.graphics.Color.alpha(color) / 3,
                android.graphics.Color.red(color),
                android.graphics.Color.green(color),
                android.graphics.Color.blue(color),
            )

            // A unit-radius gradient at the origin; the local matrix below stretches it to radii
            // rx and ry and moves it to (cx, cy), giving an ellipse. The last stop keeps the
            // color's RGB with zero alpha.
            val shader = RadialGradient(
                0f, 0f, 1f,
                intArrayOf(
                    color,
                    transparent,
                    android.graphics.Color.TRANSPARENT.let { (0x00FFFFFF and color) },
                ),
                floatArrayOf(0f, 0.52f, 1f),
                Shader.TileMode.CLAMP,
            )

            val matrix = Matrix()
            matrix.setScale(rx, ry)
            matrix.postTranslate(cx, cy)
            shader.setLocalMatrix(matrix)

            paint.shader = shader
            // The ellipse's bounding box; CLAMP repeats the transparent edge stop outside the
            // ellipse, so filling only this rectangle draws the whole glow.
            bounds.set(cx - rx, cy - ry, cx + rx, cy + ry)
        }
    }
}
