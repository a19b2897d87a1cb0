package dev.prilaria.tv.content

/** The client timing recorded for a resolved stream, under the name the player uses. */
typealias ResolveStats = StreamTiming
