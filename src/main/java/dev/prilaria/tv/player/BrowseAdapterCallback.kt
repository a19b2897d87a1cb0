/*
 * The callback a switch row hands its new checked state to (SwitchClickListener).
 */
package dev.prilaria.tv.player

fun interface BrowseAdapterCallback {
    fun invoke(checked: Boolean)
}
