package dev.prilaria.tv.search

/** A chosen channel, by its id. */
data class ChannelEntry(val id: String)

typealias ChannelChoice = ChannelEntry
