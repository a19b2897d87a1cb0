package dev.prilaria.tv.content

/** A keyed pending load with its timestamp and cancel handle, under the name some callers use. */
typealias PendingLoad = CacheEntry
