/*
 * Describes one sheet row; key identifies it across updates, and a row with a null action is
 * passed over when focus is placed.
 */
package dev.prilaria.tv.ui

import androidx.annotation.DrawableRes

class RowItem(
    val key: Any,
    val label: CharSequence,
    val detail: CharSequence? = null,
    @DrawableRes val icon: Int = 0,
    val end: RowEnd = RowEnd.NONE,
    val selected: Boolean = false,
    val enabled: Boolean = true,
    val action: (() -> Any?)? = null,
) {
    /** A row with an end mark, run by [onActivate] (also as a trailing lambda). */
    constructor(
        key: Any,
        label: CharSequence,
        detail: CharSequence? = null,
        @DrawableRes icon: Int = 0,
        trailing: OptionState? = OptionState.NONE,
        selected: Boolean = false,
        onActivate: (() -> Any?)?,
    ) : this(key, label, detail, icon, trailing ?: OptionState.NONE, selected, true, onActivate)

    /** A row whose callers also pass their row [flags], which the sheet does not read; a null [end] is none. */
    @Suppress("UNUSED_PARAMETER")
    constructor(
        key: Any,
        label: CharSequence,
        detail: CharSequence?,
        @DrawableRes icon: Int,
        end: RowEnd?,
        selected: Boolean,
        action: (() -> Any?)?,
        flags: Int,
    ) : this(key, label, detail, icon, end ?: RowEnd.NONE, selected, true, action)

    /** This row with [selected] set as given. */
    fun copy(selected: Boolean) = RowItem(key, label, detail, icon, end, selected, enabled, action)

    /** A plain row run by [onClick]. */
    constructor(key: Any, label: CharSequence, selected: Boolean = false, onClick: () -> Any?) :
        this(key, label, null, 0, OptionState.NONE, selected, true, onClick)
}
