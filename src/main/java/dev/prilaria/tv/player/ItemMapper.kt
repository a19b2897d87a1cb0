/*
 * One-argument functions other areas pass by kind: 3 tells whether a search result is a channel,
 * 4 takes it as a Channel, 17 gives the iterator of a nested sequence and 18 returns its argument
 * (the two that flatten a sequence of sequences).
 */
package dev.prilaria.tv.player

import dev.prilaria.tv.content.Channel

class ItemMapper(private val kind: Int) : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = when (kind) {
        3 -> item is Channel
        4 -> item as Channel
        17 -> (item as Sequence<*>).iterator()
        else -> item
    }
}
