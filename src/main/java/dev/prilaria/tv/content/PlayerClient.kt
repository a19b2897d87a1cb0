/*
 * How long one player client took during a stream lookup, in milliseconds.
 */
package dev.prilaria.tv.content

data class PlayerClient(val client: String, val ms: Long)
