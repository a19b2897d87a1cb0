package dev.prilaria.tv.content

/** The skip segments and highlights of a video, under the name some callers use. */
typealias SegmentList = ListPair
