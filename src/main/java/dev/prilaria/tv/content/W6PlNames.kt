/*
 * The player's names for the stream lookups' entries and pruning.
 */
package dev.prilaria.tv.content

/** The entries by key, as the player's open path reads them. */
val StreamLookups.second: LinkedHashMap<String, CacheEntry2>
    get() = cache

fun StreamLookups.prune() = evictStale()

/**
 * The player's title entry for the video it opens: that video becomes the entry never evicted
 * (currentKey) and its override is fetched unless known; null when nothing is fetched.
 */
fun SessionCache.entry(id: String): SessionState? {
    currentKey = id
    return maybeStartFetch(id)
}

/** Marks the entry as the one on screen; the cache already keeps it through currentKey. */
var SessionState.seen: Boolean
    get() = true
    set(@Suppress("UNUSED_PARAMETER") value) {}
