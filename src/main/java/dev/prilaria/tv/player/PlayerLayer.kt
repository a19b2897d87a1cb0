/*
 * Offers each key event to the keys callback first; normal dispatch runs only when it is unset or
 * returns false. It holds the player's views (view_player), which ControlsOverlay binds.
 */
package dev.prilaria.tv.player

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.FrameLayout
import dev.prilaria.tv.R

class PlayerLayer(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    var keys: ((KeyEvent) -> Boolean)? = null

    init {
        inflate(context, R.layout.view_player, this)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean =
        keys?.invoke(event) == true || super.dispatchKeyEvent(event)
}
