package dev.prilaria.tv.ui

import android.view.View
import androidx.annotation.DrawableRes

/** Makes the view take D-pad focus. */
fun View.focusable() {
    isFocusable = true
}

/** A sheet row with an id, label, icon and click action, as a [RowItem]. */
@Suppress("FunctionName")
fun SheetItem(id: Any?, label: CharSequence, @DrawableRes icon: Int = 0, onClick: (() -> Unit)? = null) =
    RowItem(id ?: label, label, icon = icon, action = onClick)

