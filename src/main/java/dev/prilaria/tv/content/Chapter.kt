/*
 * Immutable chapter entry: a title and its start time in milliseconds.
 */
package dev.prilaria.tv.content

data class Chapter(val title: String, val startMs: Long)
