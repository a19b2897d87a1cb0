/*
 * Bundles a channel's about info with an optional continuation string and a recognized flag.
 */
package dev.prilaria.tv.content.youtube

import dev.prilaria.tv.content.ChannelAbout

/** The header under the name its readers import. */
typealias SectionHeader = Header

data class Header(
    val info: ChannelAbout,
    val continuation: String?,
    val recognized: Boolean,
)
