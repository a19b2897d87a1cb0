/*
 * Immutable value holding one live message's id, author and text.
 */
package dev.prilaria.tv.content

data class LiveMessage(val id: String, val author: String, val text: String)
