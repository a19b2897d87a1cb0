package dev.prilaria.tv.content

/** The details a play request carries (its period) under the name the player uses. */
typealias PlaybackDetails = VideoDetails
