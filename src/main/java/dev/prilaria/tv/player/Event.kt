/*
 * An immutable record of a client, a code and an optional time in milliseconds.
 */
package dev.prilaria.tv.player

data class Event(
    val client: String,
    val code: String,
    val ms: Long?,
)
