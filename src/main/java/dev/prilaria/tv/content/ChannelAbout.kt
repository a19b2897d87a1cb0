/*
 * Channel about data: an optional description and URL, plus string-pair links.
 */
package dev.prilaria.tv.content

data class ChannelAbout(val description: String?, val links: List<Pair<String, String>>, val channelUrl: String?)
