package views

import android.view.View

/** Questions about where a view hangs in the view tree. */
object ViewTree {
    /** True when [view] is [ancestor] itself or hangs somewhere below it. */
    fun isDescendant(ancestor: View, view: View): Boolean {
        var current: Any? = view
        while (current is View) {
            if (current === ancestor) return true
            current = current.parent
        }
        return false
    }
}
