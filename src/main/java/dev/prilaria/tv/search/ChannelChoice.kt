package dev.prilaria.tv.search

/** A chosen channel, by its id. */
data class ChannelChoice(val id: String)
