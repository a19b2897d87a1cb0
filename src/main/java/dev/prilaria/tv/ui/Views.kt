package dev.prilaria.tv.ui

import android.view.View
import androidx.annotation.DrawableRes

/** Makes the view take D-pad focus. */
fun View.focusable() {
    isFocusable = true
}

fun setDpadFocusable(view: View) = view.focusable()

/** Lets the focus ring follow this view. */
fun View.applyFocusEffect() = FocusRing.attach(this)

/** Scales this view up a little while it has focus. */
fun View.scaleOnFocus() {
    onFocusChangeListener = ScaleFocusListener(onFocusChangeListener, 1.05f)
}

/** The curve of fade-ins. */
val fadeInterpolator = FadeInterpolator.enter


/** A sheet row with an id, label, icon and click action, as a [RowItem]. */
@Suppress("FunctionName")
fun SheetItem(id: Any?, label: CharSequence, @DrawableRes icon: Int = 0, onClick: (() -> Unit)? = null) =
    RowItem(id ?: label, label, icon = icon, action = onClick)

