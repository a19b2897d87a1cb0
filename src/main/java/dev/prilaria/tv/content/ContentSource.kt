package dev.prilaria.tv.content

/** The content source under the name some callers use. */
typealias ContentSource = LoadState
