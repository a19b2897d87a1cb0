/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.sharedutils.misc

import java.util.Collections
import java.util.WeakHashMap

/** A set that does not keep its members alive. */
class WeakHashSet<T> {
    fun interface OnItem<T> {
        fun onItem(item: T)
    }

    private val items: MutableSet<T> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))

    fun add(item: T) = items.add(item)

    fun remove(item: T) = items.remove(item)

    fun forEach(action: OnItem<T>) {
        for (item in synchronized(items) { items.toList() }) action.onItem(item)
    }
}
