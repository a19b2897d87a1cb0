/*
 * Channel about data: an optional description and URL, plus the channel's links.
 */
package dev.prilaria.tv.content

data class ChannelAbout(val description: String?, val links: List<ChannelLink>, val channelUrl: String?)
