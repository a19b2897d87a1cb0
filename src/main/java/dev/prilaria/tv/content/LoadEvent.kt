/*
 * Content event asking to load a video at a start position in milliseconds.
 */
package dev.prilaria.tv.content

data class Load(val videoId: String, val positionMs: Long) : ContentTag
