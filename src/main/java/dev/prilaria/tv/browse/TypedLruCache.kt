package dev.prilaria.tv.browse

/**
 * A LinkedHashMap that drops its eldest entry once it holds more than its bound. [kind] tells
 * the callers' caches apart; each is bounded by the capacity it is created with.
 */
class TypedLruCache<K, V>(
    val capacity: Int,
    loadFactor: Float,
    accessOrder: Boolean,
    val kind: Int,
) : LinkedHashMap<K, V>(capacity, loadFactor, accessOrder) {

    /** A cache of [owner]'s, in access order, bounded like the owner's own entries (48). */
    constructor(owner: Any, kind: Int) : this(48, 0.75f, true, kind)

    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>?): Boolean = size > capacity
}
