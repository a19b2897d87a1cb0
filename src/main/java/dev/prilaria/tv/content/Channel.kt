/*
 * Channel id, name and optional subscribers; live and hasNew default false.
 */
package dev.prilaria.tv.content

data class Channel(
    val id: String,
    val name: String,
    val subscribers: String?,
    val live: Boolean = false,
    val hasNew: Boolean = false,
)
