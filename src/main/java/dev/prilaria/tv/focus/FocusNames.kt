/*
 * Names that callers in other files use for members and classes of this package, each joined to
 * the member or class that does that work.
 */
package dev.prilaria.tv.focus

/*
 * The player controls' names for a focus scope's column layout and its entry view.
 */
fun FocusScope.setColumn(value: Boolean) {
    column = value
}

/** The view focus enters this scope on (pickFocusTarget). */
fun FocusScope.resolveEntry(): android.view.View? = pickFocusTarget()
