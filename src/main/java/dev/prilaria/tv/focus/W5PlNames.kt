/*
 * The player controls' names for a focus scope's column layout and its entry view.
 */
package dev.prilaria.tv.focus

fun FocusScope.setColumn(value: Boolean) {
    column = value
}

/** The view focus enters this scope on (pickFocusTarget). */
fun FocusScope.resolveEntry(): android.view.View? = pickFocusTarget()
