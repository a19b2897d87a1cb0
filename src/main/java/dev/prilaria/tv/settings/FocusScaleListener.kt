/*
 * One focus listener class serves three kinds of view, chosen by kind. Kind 0 selects the settings
 * section when its view gains focus and ignores focus loss. Kinds 1 and 2 scale the focused view
 * up over 180 ms with the focus-in interpolator, and back to 1.0 over 160 ms with the focus-out
 * one. Kind 1 also updates the rail item's indicator and schedules a rail relayout. Kind 2 first
 * forwards the event to a wrapped listener and then shows or hides a caption shared by several
 * rows.
 */
package dev.prilaria.tv.settings

import android.view.View
import dev.prilaria.tv.shell.NavRail
import dev.prilaria.tv.shell.RailItem
import dev.prilaria.tv.ui.FocusCaption
import dev.prilaria.tv.ui.UiKit

/**
 * Focus handling selected by [kind]: 0 selects a settings section through the page's selectSection, 1 scales a nav rail item,
 * otherwise scales a captioned row and shows or hides its caption.
 */
class FocusScaleListener(
    private val kind: Int,
    private val owner: Any?,
    private val subject: Any?,
) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        val focusOut = UiKit.focusOutInterpolator
        val focusIn = UiKit.focusInInterpolator
        var scale = 1.0f
        when (kind) {
            0 -> {
                // The page's selectSection, so this listener does not need the page's class.
                @Suppress("UNCHECKED_CAST")
                val selectSection = owner as (SettingsSection, Boolean) -> Any?
                val section = subject as SettingsSection
                if (hasFocus) {
                    selectSection(section, false)
                }
            }
            1 -> {
                val item = owner as RailItem
                val rail = subject as NavRail
                val relayout = rail.relayout
                // Cancelling first makes the new animation start from the current scale instead of
                // running alongside an earlier one.
                view!!.animate().cancel()
                if (hasFocus) {
                    // A focused rail item grows to 1.025, about 2.5 percent larger.
                    scale = 1.025f
                }
                view.animate().scaleX(scale).scaleY(scale)
                    .setDuration(if (hasFocus) 180L else 160L)
                    .setInterpolator(if (hasFocus) focusIn else focusOut)
                    .start()
                val indicator = item.indicator
                val button = item.button
                // The indicator marks a selected item only while focus is elsewhere.
                indicator.visibility = if (!button.isSelected || button.isFocused) View.INVISIBLE else View.VISIBLE
                // Removing before posting means repeated focus events leave only one pending
                // relayout.
                rail.removeCallbacks(relayout)
                rail.post(relayout)
            }
            else -> {
                // The wrapped listener may be null, and when present it sees the event before the
                // row is scaled.
                val listener = owner as View.OnFocusChangeListener?
                val caption = subject as FocusCaption
                listener?.onFocusChange(view, hasFocus)
                view!!.animate().cancel()
                if (hasFocus) {
                    // Captioned rows grow further, to 1.055.
                    scale = 1.055f
                }
                view.animate().scaleX(scale).scaleY(scale)
                    .setDuration(if (hasFocus) 180L else 160L)
                    .setInterpolator(if (hasFocus) focusIn else focusOut)
                    .start()
                if (hasFocus) {
                    caption.show(view)
                } else {
                    // Keep the caption while another of its rows holds focus.
                    val rowViews = caption.rows as ArrayList<View>
                    // The blurred view is no longer focused, so this checks only the other rows
                    // sharing the caption.
                    if (rowViews.any { it.isFocused }) {
                        return
                    }
                    val text: View = caption.captionView
                    text.animate().cancel()
                    // The caption is hidden at once, with no fade.
                    text.alpha = 0.0f
                    text.visibility = View.INVISIBLE
                }
            }
        }
    }
}
