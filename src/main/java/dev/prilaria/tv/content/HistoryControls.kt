/*
 * Holds history controls; paused may be null, while canClear is always set.
 */
package dev.prilaria.tv.content

data class HistoryControls(val paused: Boolean?, val canClear: Boolean)
