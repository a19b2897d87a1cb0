/*
 * Gives focus to a row of a menu panel once the panel shows; the scope itself when the row is
 * missing.
 */
package dev.prilaria.tv.player

import android.view.ViewGroup

class InitialFocus(private val scope: ViewGroup, private val index: Int) : () -> Any? {
    override fun invoke(): Any? = (scope.getChildAt(index) ?: scope).requestFocus()
}
