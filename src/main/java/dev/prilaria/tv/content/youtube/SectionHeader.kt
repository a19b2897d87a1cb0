/*
 * Bundles a channel's about info with an optional continuation string and a recognized flag.
 */
package dev.prilaria.tv.content.youtube

import dev.prilaria.tv.content.ChannelAbout

data class Header(
    val info: ChannelAbout,
    val continuation: String?,
    val recognized: Boolean,
)
