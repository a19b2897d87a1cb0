package dev.prilaria.tv.content

/** The single audio format played in audio-only mode, under the name the player uses. */
typealias AudioOnlyFormat = StreamFormat
