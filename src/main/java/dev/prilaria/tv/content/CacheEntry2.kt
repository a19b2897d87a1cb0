/*
 * Tracks one keyed result in its owner's cache, both while it is being produced and after it
 * completes. complete fans the Result out through owner.executor, sending full results to waiters
 * and successful values to listeners. It then either keeps the value or evicts the entry. abandon
 * and evict remove the entry from the cache, and onEvict is reported only for entries that were
 * still pending.
 */
package dev.prilaria.tv.content

import dev.prilaria.tv.SwitchTask
import dev.prilaria.tv.content.youtube.ElapsedRealtimeClock2

class CacheEntry2(val owner: StreamLookups, val key: String, val persistent: Boolean) : StreamLookups.Lookup {
    var pendingResult: Any? = null
    var value: Any? = null
    var expiresAt: Long = 0
    @Volatile override var active: Boolean = true
    val waiters = ArrayList<CacheWaiter>()
    val listeners = ArrayList<PlaybackSlot>()

    /** The entry's fields and calls under the names its other users give them. */
    val result: Any? get() = value
    val partial: Any? get() = pendingResult
    val prefetch: Boolean get() = persistent
    val speculative: Boolean get() = persistent

    fun close() = abandon()

    fun cancel() = abandon()

    fun complete(result: Result<Any>, cacheable: Boolean) {
        // Only the first completion of a live entry counts; later completions return at once.
        if (!active || value != null) return
        val pendingWaiters = waiters.toList()
        waiters.clear()
        val pendingListeners = listeners.toList()
        listeners.clear()
        val cachedResult = result.getOrNull()
        // The value is kept only when the result succeeded, is cacheable and nobody was waiting.
        // Otherwise the entry is evicted, while results are still delivered.
        if (cachedResult != null && cacheable && pendingWaiters.isEmpty()) {
            value = cachedResult
            // Records the clock reading at completion time.
            expiresAt = ElapsedRealtimeClock2()
            val cache = owner.cache
            var cachedCount = cache.values.count { it.value != null }
            // Keep at most six completed entries in the owner's cache
            for (entry in cache.values.toList()) {
                if (cachedCount <= 6) break
                if (entry.value != null) {
                    entry.abandon()
                    cachedCount--
                }
            }
        } else {
            evict()
        }
        // Waiters read the raw form: the value, or the failure object.
        val payload = rawResult(result)
        for (waiter in pendingWaiters) owner.executor.invoke(ResolveAction(waiter, payload, 0))
        if (cachedResult != null) for (listener in pendingListeners) owner.executor.invoke(SwitchTask(16, listener.callback, cachedResult))
    }

    fun abandon() {
        val pending = active && value == null
        evict()
        if (pending) owner.onEvict(this)
    }

    fun evict() {
        active = false
        listeners.clear()
        val cache = owner.cache
        // The identity check leaves a newer entry under the same key in place.
        if (cache[key] === this) cache.remove(key)
    }

    /** complete for Java callers, who hold the Result boxed (complete itself takes it unboxed on the JVM). */
    @Suppress("UNCHECKED_CAST")
    fun completeBoxed(result: Any?, cacheable: Boolean) = complete(result as Result<Any>, cacheable)
}

/** A waiter on a cache entry, under the names some callers use. */
typealias CacheWaiter = PairedSource
typealias RequestWaiter = PairedSource

/** The keyed lookup entry under the names some callers use. */
typealias PrefetchEntry = CacheEntry2
typealias PendingRequest = CacheEntry2
/** The lookup under the name the lookup task reads it by. */
typealias GuVideoStoreDb = CacheEntry2
