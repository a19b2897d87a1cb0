/*
 * Chooses which descendant gets focus when focus enters this layout. requestChildFocus keeps a
 * weak reference to the last focused view, and onRequestFocusInDescendants takes its view from
 * pickFocusTarget, whose order depends on entry. Views are accepted only while they are still
 * focusable and visible and still hang under this scope.
 */
package dev.prilaria.tv.focus

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.FocusFinder
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import java.lang.ref.WeakReference

class FocusScope(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    var entry = FocusEntry.LAST
    var enterWith: Set<Int> = ALL_DIRECTIONS
    var column = false
    var fallback: (() -> View?)? = null

    /**
     * CUSTOM uses only fallback and may give null, and SELECTED tries the first selected focusable
     * descendant and then falls through; every other mode tries the last focused view, then
     * fallback, then the first focusable descendant.
     */
    /** The view focus would enter this scope on, as the player's controls name it. */
    fun focusTarget(): View? = pickFocusTarget()

    fun pickFocusTarget(): View? {
        when (entry) {
            FocusEntry.CUSTOM -> return fallback?.invoke()?.takeIf { isInScope(it) }
            FocusEntry.SELECTED -> findSelectedFocusable(this)?.let { return it }
            else -> {}
        }
        return lastFocused?.get()?.takeIf { isInScope(it) }
            ?: fallback?.invoke()?.takeIf { isInScope(it) }
            ?: findFocusable(this)
    }

    private fun findSelectedFocusable(view: View): View? {
        if (view.visibility != View.VISIBLE) return null
        if (view !== this && view.isSelected && view.isFocusable) return view
        if (view !is ViewGroup) return null
        for (i in 0 until view.childCount) findSelectedFocusable(view.getChildAt(i))?.let { return it }
        return null
    }

    /**
     * Depth-first and pre-order, skipping hidden subtrees; a focusable group wins over its
     * children, and the scope itself is never returned.
     */
    private fun findFocusable(view: View): View? {
        if (view.visibility != View.VISIBLE) return null
        if (view !== this && view.isFocusable) return view
        if (view !is ViewGroup) return null
        for (i in 0 until view.childCount) findFocusable(view.getChildAt(i))?.let { return it }
        return null
    }

    /**
     * Walks up the parents; a hidden ancestor, or reaching the top without meeting this scope,
     * rejects a stale or moved view.
     */
    private fun isInScope(view: View): Boolean {
        if (!view.isFocusable || view.visibility != View.VISIBLE) return false
        var parent = view.parent
        while (parent is View) {
            if (parent === this) return true
            if (parent.visibility != View.VISIBLE) return false
            parent = parent.parent
        }
        return false
    }

    var lastFocused: WeakReference<View>? = null

    override fun requestChildFocus(child: View?, focused: View?) {
        super.requestChildFocus(child, focused)
        // focused is the deepest view taking focus, so that view is remembered rather than the
        // direct child.
        focused?.let { lastFocused = WeakReference(it) }
    }

    /**
     * Focus coming from outside in a direction of [enterWith] enters a scope that chooses its entry
     * (SELECTED or CUSTOM) as a whole, so onRequestFocusInDescendants puts it on [pickFocusTarget]
     * rather than on the nearest child; a LAST scope is entered where the move leads.
     */
    override fun addFocusables(views: ArrayList<View>, direction: Int, focusableMode: Int) {
        if (hasFocus() || entry == FocusEntry.LAST || direction !in enterWith ||
            descendantFocusability == FOCUS_BLOCK_DESCENDANTS) {
            return super.addFocusables(views, direction, focusableMode)
        }
        val inside = ArrayList<View>()
        super.addFocusables(inside, direction, focusableMode)
        if (inside.isNotEmpty()) views.add(this)
    }

    /** A [column] keeps an up move from its first row and a down move from its last row inside. */
    override fun focusSearch(focused: View?, direction: Int): View? =
        if (!column || focused == null || (direction != FOCUS_UP && direction != FOCUS_DOWN)) super.focusSearch(focused, direction)
        else FocusFinder.getInstance().findNextFocus(this, focused, direction) ?: focused

    override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        val target = pickFocusTarget()
        if (target != null && target !== this && target.requestFocus(direction)) return true
        // If no target takes focus, CUSTOM reports failure instead of running the default
        // LinearLayout search.
        return entry != FocusEntry.CUSTOM && super.onRequestFocusInDescendants(direction, previouslyFocusedRect)
    }

    companion object {
        val ALL_DIRECTIONS = setOf(
            View.FOCUS_LEFT, View.FOCUS_RIGHT, View.FOCUS_UP, View.FOCUS_DOWN,
        )
        val LEFT_KEY = setOf(View.FOCUS_LEFT)
        val RIGHT_KEY = setOf(View.FOCUS_RIGHT)
        val DEFAULT_ENTER = ALL_DIRECTIONS
        val COLUMN_ENTER = setOf(View.FOCUS_LEFT, View.FOCUS_RIGHT)
    }
}
