/*
 * What ControlsOverlay needs to shrink the player into the mini box and back: the player view and
 * its parent, the view's full-size layout params to restore, the params reused for the box, the
 * box's rounded outline and elevation, scratch geometry for the overlap test, and whether the box
 * was last raised to the top (null before the first placement).
 */
package dev.prilaria.tv.player

import android.graphics.Outline
import android.graphics.Point
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout

class MiniLayout(val view: View) {
    val parent: ViewGroup = view.parent as ViewGroup
    val originalParams: ViewGroup.LayoutParams = view.layoutParams
    val params = FrameLayout.LayoutParams(originalParams)
    val offset = Point()
    val rect = Rect()
    val elevation = 8f * view.resources.displayMetrics.density
    val outline = object : ViewOutlineProvider() {
        override fun getOutline(v: View, outline: Outline) {
            outline.setRoundRect(0, 0, v.width, v.height, 8f * v.resources.displayMetrics.density)
        }
    }
    var raised: Boolean? = null
}
