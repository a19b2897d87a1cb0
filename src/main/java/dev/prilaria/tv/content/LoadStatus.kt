package dev.prilaria.tv.content

/** The paged-list status under the name some callers use. */
typealias LoadStatus = LoadState2
