/*
 * Immutable value holding a playlist id, its title and a contains flag.
 */
package dev.prilaria.tv.content

data class PlaylistChoice(val id: String, val title: String, val contains: Boolean)
