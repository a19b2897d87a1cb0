/*
 * Offers each key event to the keys callback first; normal dispatch runs only when it is unset or
 * returns false.
 */
package dev.prilaria.tv.player

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.FrameLayout

class PlayerLayer(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    var keys: ((KeyEvent) -> Boolean)? = null

    override fun dispatchKeyEvent(event: KeyEvent): Boolean =
        keys?.invoke(event) == true || super.dispatchKeyEvent(event)
}
