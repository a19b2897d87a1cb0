/*
 * Per-video fetch bookkeeping for SessionCache. Its holder key is computed without locking, so it
 * needs single-threaded access.
 */
package dev.prilaria.tv.content

class SessionState(cache: SessionCache, id: String) {
    /** Lazily derived key this entry is grouped under; see [SessionCache.removeForKey]. */
    val holder = lazy(LazyThreadSafetyMode.NONE) { cache.scheduler(id) }
    var inFlight = false
    var attempts = 0
    /** Set once the player has shown this id's title. */
    var seen = false
}
