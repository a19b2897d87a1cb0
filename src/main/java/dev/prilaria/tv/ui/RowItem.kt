/*
 * Describes one sheet row; key identifies it across updates, and a row with a null action is
 * passed over when focus is placed.
 */
package dev.prilaria.tv.ui

import androidx.annotation.DrawableRes
import e7.a_2

class RowItem(
    val key: Any,
    val label: CharSequence,
    val detail: CharSequence? = null,
    @DrawableRes val icon: Int = 0,
    val end: RowEnd = RowEnd.NONE,
    val selected: Boolean = false,
    val enabled: Boolean = true,
    val action: a_2? = null,
)
