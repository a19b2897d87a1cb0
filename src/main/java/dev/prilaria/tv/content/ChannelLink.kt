/*
 * Immutable value pairing a channel link's display title with its URL.
 */
package dev.prilaria.tv.content

data class ChannelLink(val title: String, val url: String)
