/*
 * OverlayClickListener's name for setting a focus scope's column layout.
 */
package dev.prilaria.tv.focus

fun FocusScope.setColumn(value: Boolean) {
    column = value
}
