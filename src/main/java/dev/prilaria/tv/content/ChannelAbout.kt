/*
 * Channel about data: an optional description and URL, plus the channel's links.
 */
package dev.prilaria.tv.content

data class ChannelAbout(val description: String?, val links: List<ChannelLink>, val channelUrl: String?)

/** A channel's about details under the name the channel request cache keeps them by. */
typealias ChannelInfo = ChannelAbout
