package dev.prilaria.tv.content

/** The separator joiner under the name some callers use. */
typealias TextJoiner = DolbyCodec
