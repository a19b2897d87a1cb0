/*
 * The stream lookups of the stream source, keyed by owner and video: each is a CacheEntry2 that
 * is filled once its lookup finishes and then kept a while for reuse. Results reach waiters and
 * listeners on the main thread. The prefetcher reads the entries (third) and the times of its
 * recent focus prefetches (fourth).
 */
package dev.prilaria.tv.content

import android.os.Handler
import android.os.Looper
import dev.prilaria.tv.SwitchTask
import dev.prilaria.tv.content.youtube.ElapsedRealtimeClock2

class StreamLookups(val onCurrent: (Lookup?) -> Unit, val onSlow: (Lookup) -> Unit) {
    /** A lookup in flight; it stops working once it is no longer active. */
    interface Lookup {
        val active: Boolean
    }

    val cache = LinkedHashMap<String, CacheEntry2>()
    val recentFocusPrefetches = ArrayDeque<Long>()
    private val handler = Handler(Looper.getMainLooper())

    /** Runs a delivery on the main thread. */
    val executor: (() -> Any?) -> Unit = { task -> handler.post { task() } }

    // The slots the prefetcher reads.
    val third: LinkedHashMap<String, CacheEntry2> get() = cache
    val fourth: ArrayDeque<Long> get() = recentFocusPrefetches
    // The player's names: the delivery executor, the entries by key, and pruning.
    val first: (() -> Any?) -> Unit get() = executor
    val second: LinkedHashMap<String, CacheEntry2> get() = cache
    fun prune() = evictStale()

    /** A pending entry was dropped: it stops being the current lookup. */
    fun onEvict(entry: CacheEntry2) {
        onCurrent(null)
    }

    /** Drops finished entries older than [MAX_AGE_MS]. */
    fun evictStale() {
        val now = ElapsedRealtimeClock2()
        for (entry in cache.values.toList()) {
            if (entry.value != null && now - entry.expiresAt >= MAX_AGE_MS) entry.evict()
        }
    }

    /** Hands an early, playable result to the lookup's listeners while it goes on. */
    fun publish(lookup: Lookup, result: Any?) {
        val entry = lookup as CacheEntry2
        if (!entry.active || entry.value != null) return
        entry.pendingResult = result
        for (listener in entry.listeners.toList()) executor(SwitchTask(16, listener.callback, result))
    }

    /** The lookup that was cut short carries on as the current one. */
    fun retry(lookup: Lookup) {
        if (lookup.active) onCurrent(lookup)
    }

    companion object {
        const val MAX_AGE_MS = 5 * 60_000L
    }
}
