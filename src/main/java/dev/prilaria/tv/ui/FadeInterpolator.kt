/*
 * The one view-effects helper of the shell, reached under the names FadeInterpolator, UiKit and
 * ViewEffects: the shared motion curves, the focus-ring attach and ring shape, focus scale and
 * fades, the dominant colour of an image, and the QR encoder whose matrix QrCodeView draws.
 */
package dev.prilaria.tv.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.animation.OvershootInterpolator
import android.view.animation.PathInterpolator
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.google.zxing.qrcode.encoder.Encoder
import dev.prilaria.tv.R

typealias UiKit = FadeInterpolator
typealias ViewEffects = FadeInterpolator
typealias ViewAnimations = FadeInterpolator
typealias Motion = FadeInterpolator
typealias UiMotion = FadeInterpolator
typealias Easing = FadeInterpolator
typealias ColorSampler = FadeInterpolator

object FadeInterpolator {
    /** The standard curve, which also tells whether the system runs animations at all. */
    class StandardCurve : PathInterpolator(0.2f, 0f, 0f, 1f) {
        val enabled: Boolean get() = ValueAnimator.areAnimatorsEnabled()
    }

    /** Standard easing, used for moves and for losing focus. */
    @JvmField val standard = PathInterpolator(0.2f, 0f, 0f, 1f)
    /** Decelerating curve for things that appear. */
    @JvmField val enter = PathInterpolator(0f, 0f, 0.2f, 1f)
    /** Accelerating curve for things that leave. */
    @JvmField val exit = PathInterpolator(0.4f, 0f, 1f, 1f)
    /** Slightly overshooting curve for gaining focus. */
    @JvmField val focusIn = PathInterpolator(0.3f, 0f, 0.1f, 1.15f)
    @JvmField val emphasized = PathInterpolator(0.05f, 0.7f, 0.1f, 1f)
    @JvmField val bounce = OvershootInterpolator(1.6f)

    // The other names callers use for the same curves.
    @JvmField val a = focusIn
    @JvmField val b = standard
    @JvmField val focusInInterpolator = focusIn
    @JvmField val focusOutInterpolator = standard
    @JvmField val interpolator = standard
    @JvmField val curve = standard
    @JvmField val instance = StandardCurve()
    @JvmField val STANDARD = standard
    @JvmField val DEFAULT = enter
    @JvmField val DECELERATE = enter
    @JvmField val INTERPOLATOR = standard

    /** Lets the focus ring follow [view] while it has focus. */
    @JvmStatic fun attachFocusRing(view: View) = FocusRing.attach(view)
    @JvmStatic fun attachRing(view: View) = FocusRing.attach(view)
    @JvmStatic fun addFocusRing(view: View) = FocusRing.attach(view)
    @JvmStatic fun applyFocusRing(view: View) = FocusRing.attach(view)
    @JvmStatic fun setupFocusView(view: View) = FocusRing.attach(view)
    @JvmStatic fun enableFocusEffects(view: View) = FocusRing.attach(view)
    @JvmStatic fun prime(view: View) = FocusRing.attach(view)
    @JvmStatic fun attach(view: View) = FocusRing.attach(view)
    @JvmStatic fun e(view: View) = FocusRing.attach(view)

    /** Corner radius and inset, in dp, of the ring drawn around [view]; a negative radius means a pill. */
    @JvmStatic fun setRingShape(view: View, radiusDp: Float, insetDp: Float) =
        view.setTag(R.id.focus_ring_shape, floatArrayOf(radiusDp, insetDp))

    @JvmStatic fun addRoundedFocusRing(view: View, radiusDp: Float, insetDp: Float) {
        setRingShape(view, radiusDp, insetDp)
        FocusRing.attach(view)
    }

    @JvmStatic fun liftOnFocus(view: View, radiusDp: Float, insetDp: Float) = addRoundedFocusRing(view, radiusDp, insetDp)

    /** Scales [view] up and raises [border] (a card's cover frame) while focused. */
    @JvmStatic fun applyFocus(view: View, border: View?, focused: Boolean, target: View?) {
        val scale = if (focused) 1.05f else 1f
        view.animate().cancel()
        view.animate().scaleX(scale).scaleY(scale).setDuration(if (focused) 180L else 160L)
            .setInterpolator(if (focused) focusIn else standard).start()
        border?.translationZ = if (focused) 2f * view.resources.displayMetrics.density else 0f
        target?.isSelected = focused
    }

    @JvmStatic fun animateFocus(row: View, anchor: View?, focused: Boolean, target: View?) =
        applyFocus(row, anchor, focused, target)

    /** Fades [view] in from transparent. */
    @JvmStatic fun fadeIn(view: View) {
        view.alpha = 0f
        view.animate().alpha(1f).setDuration(180L).setInterpolator(enter).start()
    }

    /** Moves focus from [from] to [to], fading [extra] out, or in when [show] is false. */
    @JvmStatic fun transition(from: View, to: View, show: Boolean, extra: View?) {
        to.visibility = View.VISIBLE
        fadeIn(to)
        to.requestFocus()
        extra?.animate()?.alpha(if (show) 0f else 1f)?.setDuration(160L)?.setInterpolator(exit)?.start()
        if (from !== to && !from.hasFocus()) from.isSelected = false
    }

    /** A started, endless pulse of [view]'s alpha that marks a placeholder while it loads. */
    @JvmStatic fun fadeAnimator(view: View): Animator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0.45f).apply {
        duration = 700L
        repeatMode = ValueAnimator.REVERSE
        repeatCount = ValueAnimator.INFINITE
        interpolator = standard
        start()
    }

    /** The average colour of [drawable], or null when it has no pixels to read. */
    @JvmStatic fun dominantColor(drawable: Drawable): Int? {
        val bitmap = (drawable as? BitmapDrawable)?.bitmap ?: run {
            if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) return null
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).also {
                val bounds = drawable.copyBounds()
                drawable.setBounds(0, 0, 16, 16)
                drawable.draw(Canvas(it))
                drawable.bounds = bounds
            }
        }
        val small = Bitmap.createScaledBitmap(bitmap, 1, 1, true)
        val color = small.getPixel(0, 0)
        return if (android.graphics.Color.alpha(color) == 0) null else color or 0xFF000000.toInt()
    }

    /** Encodes [text] as a QR code, medium error correction. */
    @JvmStatic fun qrCodeFor(text: String): LookupAttempts {
        val matrix = Encoder.encode(text, ErrorCorrectionLevel.M).matrix
        val size = matrix.width
        val modules = BooleanArray(size * size) { matrix.get(it % size, it / size).toInt() == 1 }
        return LookupAttempts(size, modules)
    }

    @JvmStatic fun c(text: String): LookupAttempts = qrCodeFor(text)
}
