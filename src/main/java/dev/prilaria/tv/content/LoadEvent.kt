/*
 * Content event asking to load a video at a start position in milliseconds.
 */
package dev.prilaria.tv.content

data class Load(val videoId: String, val positionMs: Long) : ContentTag

/** The load event under the name some callers use. */
typealias LoadEvent = Load
