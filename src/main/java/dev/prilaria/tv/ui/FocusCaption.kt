/*
 * Shows one shared caption TextView, added to host at construction, that displays the focused
 * view's contentDescription. register records views, notes which ones want the caption above, and
 * wraps each view's focus listener. positionCaption measures the caption, centers it on the anchor
 * through translation, and clamps it inside host with a 12dp margin. The caption fades in only
 * when it was hidden. If the anchor is not yet laid out or attached, the caption is hidden and
 * placement is retried by posting to the anchor.
 */
package dev.prilaria.tv.ui

import android.graphics.Rect
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import dev.prilaria.tv.R
import dev.prilaria.tv.settings.FocusScaleListener

/**
 * Shows a focused view's `contentDescription` as a small caption inside [host], above or
 * below the view.
 */
class FocusCaption(private val host: FrameLayout) {
    private val density = host.resources.displayMetrics.density
    private val mRegistered = ArrayList<View>()

    /** Registered views whose caption sits above them instead of below. */
    private val mAboveCache = LinkedHashSet<View>()

    private val mCaption: TextView = TextView(host.context).apply {
        id = R.id.icon_caption
        setTextAppearance(R.style.Text_Hint)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        setTextColor(context.getColor(R.color.text))
        setBackgroundResource(R.drawable.bg_hint)
        val v = (10 * density).toInt()
        setPadding(v, (3 * density).toInt(), v, (4 * density).toInt())
        maxLines = 1
        // The text stays on one line, at most 320dp wide, and is ellipsized at the end.
        maxWidth = (320 * density).toInt()
        ellipsize = TextUtils.TruncateAt.END
        isFocusable = false
        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        outlineProvider = null
        // Raised by 24dp so it draws above its siblings in host.
        translationZ = 24 * density
        visibility = View.INVISIBLE
    }

    init {
        // Top-start gravity makes translationX and translationY offsets from host's top-left
        // corner.
        host.addView(mCaption, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.START))
    }

    internal fun register(vararg button: View, above: Boolean = false) {
        for (btn in button) {
            mRegistered.add(btn)
            if (above) mAboveCache.add(btn)
            FadeInterpolator.setupFocusView(btn)
            // Wrap the view's existing focus listener.
            btn.onFocusChangeListener = FocusScaleListener(2, btn.onFocusChangeListener, this)
        }
    }

    /** Registers [views] with their captions below them. */
    fun attach(vararg views: View) = register(*views)

    companion object {
        /** The static form some callers use; its last argument, a default-argument mask, is not read. */
        @JvmStatic @Suppress("UNUSED_PARAMETER")
        fun register(caption: FocusCaption, views: Array<View?>, mask: Int) = caption.register(*views.filterNotNull().toTypedArray())
    }

    /** The registered rows and the caption view, for the row focus listener. */
    val rows: List<View> get() = mRegistered
    val captionView: View get() = mCaption

    /** Shows the caption for [anchor]. */
    fun show(anchor: View) = positionCaption(anchor)

    /** Set [description] on [button], and refresh the caption when the button is focused. */
    fun setDescription(button: View, description: String?) {
        button.contentDescription = description
        if (button.isFocused) positionCaption(button)
    }

    fun positionCaption(anchor: View) {
        val cap = mCaption
        cap.text = anchor.contentDescription
        // Not laid out or not attached yet: hide the caption and try again once posted.
        if (anchor.width == 0 || !anchor.isAttachedToWindow) {
            cap.animate().cancel()
            cap.alpha = 0f
            cap.visibility = View.INVISIBLE
            // The retry re-posts until the anchor has a width and is attached.
            anchor.post { positionCaption(anchor) }
            return
        }
        // An UNSPECIFIED measure gives the caption's natural size, which maxWidth still caps.
        cap.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val rect = Rect(0, 0, anchor.width, anchor.height)
        // Converts the anchor's bounds into host coordinates.
        host.offsetDescendantRectToMyCoords(anchor, rect)
        val margin = 12 * density
        val ownWidth = cap.measuredWidth
        val ownHeight = cap.measuredHeight
        // For example, an anchor centered at 200 with a 100 px caption gives x = 150.
        var x = rect.exactCenterX() - ownWidth / 2f
        // Negative max on an over-wide anchor degrades to the left margin, not a crash.
        val maxX = (host.width - ownWidth - margin).let { if (it < margin) margin else it }
        // For example, with host width 1920, a 300 px caption and a 24 px margin, x stays within
        // 24..1596.
        x = x.coerceIn(margin, maxX)
        var y: Float
        if (anchor in mAboveCache) {
            // The caption sits 6dp above the anchor and is kept at least margin from the top.
            y = rect.top - ownHeight - 6 * density
            if (y < margin) y = margin
        } else {
            y = rect.bottom + 6 * density
            val hostHeight = host.height
            // A host height of 0 means host is not laid out yet, so the bottom clamp is skipped.
            if (hostHeight > 0) {
                var maxY = (hostHeight - ownHeight - 6 * density)
                if (maxY < margin) maxY = margin
                y = y.coerceAtMost(maxY)
            }
        }
        // A caption that was already visible jumps to the new anchor at full alpha. Only a hidden
        // one fades in over 90 ms.
        val wasHidden = cap.visibility != View.VISIBLE
        cap.translationX = x
        cap.translationY = y
        cap.visibility = View.VISIBLE
        cap.animate().cancel()
        if (wasHidden) {
            cap.alpha = 0f
            cap.animate().alpha(1f).setDuration(90).setInterpolator(FadeInterpolator.standard).start()
        } else {
            cap.alpha = 1f
        }
    }
}
