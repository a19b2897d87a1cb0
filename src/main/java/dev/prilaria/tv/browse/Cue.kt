/*
 * Holds a cue's time label, optional context and millisecond position.
 */
package dev.prilaria.tv.browse

data class Cue(val time: String, val context: String?, val positionMs: Long)
