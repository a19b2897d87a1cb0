/*
 * Gathers view helpers for the TV shell: toasts go to the activity's HUD bubble when one is in the
 * window and otherwise to a system Toast, image buttons are switched in and out of a skeleton
 * placeholder state remembered in a view tag, and a QR sheet is inflated, filled and handed to the
 * overlay host as a panel. The string-resource toast overloads only resolve the text and defer to
 * the string versions. The QR sheet's optional action row is wired before the panel is shown, then
 * passed with the sheet to the after-close action.
 */
package dev.prilaria.tv.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import dev.prilaria.tv.R
import dev.prilaria.tv.account.ClickAction
import dev.prilaria.tv.browse.ChannelAboutAction
import dev.prilaria.tv.player.DeferredAction2
import dev.prilaria.tv.shell.OverlayHost

/**
 * UI helpers: HUD toasts, placeholder buttons and the QR sheet.
 */
object UiHelper {

    // Finds the HUD toast in the hosting activity's window, unwrapping context wrappers on the way.
    fun findHudToast(context: Context): HudToast? {
        // Walks down the baseContext chain and stops at the first Activity, since the bubble lives
        // in an activity window; if the chain ends without one, the result is null.
        var c: Context? = context
        while (c is ContextWrapper) {
            if (c is Activity) return c.findViewById(R.id.hud_toast)
            c = c.baseContext
        }
        return (c as? Activity)?.findViewById(R.id.hud_toast)
    }

    // Toasts. Prefer the HUD bubble; fall back to a system Toast when no bubble is reachable.
    fun showToast(context: Context, message: String?) {
        findHudToast(context)?.show(message) ?: Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    // Anchored flavour for callers holding a view instead of a context.
    fun showToast(anchor: View, message: String?) {
        // Searches the anchor's own view tree first, which can find the bubble even when the
        // anchor's context is not an activity, and walks the context chain only when that fails.
        val hud = anchor.rootView.findViewById<HudToast?>(R.id.hud_toast)
            ?: findHudToast(anchor.context)
        if (hud != null) hud.show(message) else Toast.makeText(anchor.context, message, Toast.LENGTH_SHORT).show()
    }

    fun showMessage(anchor: View, message: String?) = showToast(anchor, message)

    // String-resource flavours.
    fun showToast(context: Context, @StringRes messageRes: Int) =
        showToast(context, context.getString(messageRes))

    // Anchored flavour for callers holding a view instead of a context.
    fun showToast(anchor: View, @StringRes messageRes: Int) =
        showToast(anchor, anchor.context.getString(messageRes))

    // Switches an image button to or from a skeleton placeholder: the placeholder is unfocusable with its
    // image hidden, and leaving the placeholder state fades the button back in.
    fun setPlaceholderState(button: ImageView, placeholder: Boolean) {
        // The last applied state is kept in a tag on the button, so repeated calls with the same
        // state return early; a tag that was never set reads as null and so never matches.
        val previous = button.getTag(R.id.placeholder_button) as Boolean?
        if (previous == placeholder) return
        button.setTag(R.id.placeholder_button, placeholder)
        // A placeholder cannot take D-pad focus, so navigation skips it until real content
        // arrives.
        button.isFocusable = !placeholder
        button.setBackgroundResource(if (placeholder) R.drawable.bg_skeleton_pill else R.drawable.bg_button)
        // Hiding the icon through imageAlpha keeps the button laid out at full size, so the
        // skeleton pill fills its usual space.
        button.imageAlpha = if (placeholder) 0 else 255
        // The fade runs only when leaving a placeholder state that was actually set: null to false
        // shows the button at once, while true to false fades it from alpha 0 to 1 over 220 ms.
        if (previous == true && !placeholder) {
            button.alpha = 0f
            button.animate().alpha(1f).setDuration(220).setInterpolator(FadeInterpolator.b).start()
        }
    }

    /**
     * The sheet is inflated without attaching it to overlays, so the later showPanel call is what
     * adds it; the action row is only made visible when an action is given.
     */
    fun showQrSheet(
        overlays: OverlayHost,
        opener: View,
        title: CharSequence?,
        payload: String,
        hint: String?,
        caption: CharSequence? = null,
        restoreTo: ChannelAboutAction? = null,
        action: Pair<String, Any>? = null,
    ) {
        val sheet = LayoutInflater.from(overlays.context)
            .inflate(R.layout.view_qr_sheet, overlays, false)
        sheet.findViewById<TextView>(R.id.qr_title).text = title
        sheet.findViewById<TextView>(R.id.qr_hint).text = hint
        val captionView = sheet.findViewById<TextView>(R.id.qr_caption)
        captionView.text = caption
        // GONE rather than INVISIBLE, so a missing caption takes no space in the sheet.
        captionView.visibility = if (caption != null) View.VISIBLE else View.GONE
        // A payload that cannot be encoded leaves the code view empty.
        sheet.findViewById<QrCodeView>(R.id.qr_code).code = runCatching { FadeInterpolator.c(payload) }.getOrNull()

        FadeInterpolator.e(sheet)
        val row = if (action != null) {
            // The label and callback are read from the action's k and l fields by cast, which
            // throws ClassCastException if either holds another type.
            val label = action.first
            sheet.findViewById<View>(R.id.qr_action).apply {
                visibility = View.VISIBLE
                findViewById<TextView>(R.id.label).text = label
                findViewById<ImageView>(R.id.button_icon).setImageResource(R.drawable.ic_remove)
                contentDescription = label
                FadeInterpolator.e(this)
                // The listener already on the row is handed to the new one, which replaces it.
                onFocusChangeListener = ScaleFocusListener(onFocusChangeListener, 1.04f)
                val openAction = action.second
                setOnClickListener(ClickAction(7, openAction))
            }
        } else null

        // row is null when no action was given; the after-close action receives it together with
        // the sheet.
        overlays.showPanel(
            panel = sheet,
            opener = opener,
            onReturnFocus = restoreTo,
            afterClose = DeferredAction2(14, row, sheet),
        )
    }

}

/** The QR sheet without an action row, under the name the update flow calls it by. */
fun showQrCode(overlays: OverlayHost, opener: View, title: CharSequence?, payload: String, hint: String?, caption: CharSequence? = null) =
    UiHelper.showQrSheet(overlays, opener, title, payload, hint, caption)
