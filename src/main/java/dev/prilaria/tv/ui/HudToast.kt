/*
 * Shows a transient message bubble: show fades and slides the text in, keeps it up for two seconds
 * and then runs the posted dismiss task, while hide fades it out with a shorter exit and an end
 * action. Each call first cancels the pending dismiss and any running view animation, so calls
 * never overlap. setTopPlacement moves it between a top and a bottom anchor and flips the slide
 * direction.
 */
package dev.prilaria.tv.ui

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import dev.prilaria.tv.R

class HudToast(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    private val density = resources.displayMetrics.density
    private val dismissTask = HudToastTask(this, 0)
    var currentText: String? = null
        private set
    /** Moves the bubble between a top and a bottom anchor and flips the slide direction. */
    var topPlacement: Boolean = false
        set(top) {
            if (field == top) return
            field = top
            place(top)
        }

    init {
        isFocusable = false
        isClickable = false
        gravity = Gravity.CENTER
        setBackgroundResource(R.drawable.bg_hud_toast)
        setTextColor(context.getColor(R.color.text))
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        setIncludeFontPadding(false)
        maxLines = 2
        // Sizes scale with density; at density 2 the width cap is 1120 px and padding is 40 by 22
        // px.
        maxWidth = (560 * density).toInt()
        val px = (20 * density).toInt()
        val py = (11 * density).toInt()
        setPadding(px, py, px, py)
        elevation = 16f * density
        visibility = View.GONE
        accessibilityLiveRegion = View.ACCESSIBILITY_LIVE_REGION_POLITE
    }

    fun show(text: String?) {
        removeCallbacks(dismissTask)
        animate().cancel()
        setText(text)
        currentText = text
        val from = if (topPlacement) -10f else 10f
        // A toast that is hidden or still mid-fade replays the entrance; one already fully shown
        // only has its text swapped, with no flicker.
        if (visibility != View.VISIBLE || alpha < 0.99f) {
            visibility = View.VISIBLE
            alpha = 0f
            translationY = from * density
            animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(220)
                .setInterpolator(FadeInterpolator.enter)
                .start()
        } else {
            translationY = 0f
            alpha = 1f
        }
        // Each show re-arms the 2000 ms timer, so rapid messages keep it up until two seconds
        // after the last.
        postDelayed(dismissTask, 2000)
    }

    fun hide() {
        removeCallbacks(dismissTask)
        // Cleared at once, before the fade-out finishes.
        currentText = null
        if (visibility != View.VISIBLE) {
            return
        }
        val to = if (topPlacement) -6f else 6f
        animate().cancel()
        animate()
            .alpha(0f)
            .translationY(to * density)
            .setDuration(160)
            .setInterpolator(FadeInterpolator.exit)
            .withEndAction(HudToastTask(this, 1))
            .start()
    }

    private fun place(top: Boolean) {
        // topPlacement is stored even when the layout params are not FrameLayout ones, so only the
        // slide direction changes then.
        val params = layoutParams as? FrameLayout.LayoutParams ?: return
        params.gravity = (if (top) Gravity.TOP else Gravity.BOTTOM) or Gravity.CENTER_HORIZONTAL
        params.topMargin = if (top) (32 * density).toInt() else 0
        params.bottomMargin = if (top) 0 else (44 * density).toInt()
        layoutParams = params
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(dismissTask)
        animate().cancel()
        super.onDetachedFromWindow()
    }

    companion object {
        const val DEFAULT_VALUE = 0

        /** Shows [messageRes] in the HUD bubble of [anchor]'s window, else as a system toast. */
        @JvmStatic fun show(anchor: View, @StringRes messageRes: Int) {
            val hud = anchor.rootView.findViewById<HudToast?>(R.id.hud_toast)
            if (hud != null) hud.show(anchor.context.getString(messageRes)) else show(anchor.context, messageRes)
        }

        @JvmStatic fun show(context: Context, @StringRes messageRes: Int) {
            val hud = (context as? Activity)?.findViewById<HudToast?>(R.id.hud_toast)
            if (hud != null) hud.show(context.getString(messageRes)) else Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show()
        }

        @JvmStatic fun showToast(anchor: View, @StringRes messageRes: Int) = show(anchor, messageRes)

        @JvmStatic fun toast(anchor: View, @StringRes messageRes: Int) = show(anchor, messageRes)
    }
}
