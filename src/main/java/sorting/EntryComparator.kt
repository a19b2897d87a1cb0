/*
 * Orders entries by the kind fixed at construction. Kind 2 (DispatchedAction kind 20) orders the
 * subscribed channels by name, ignoring case.
 */
package sorting

import dev.prilaria.tv.content.Channel

class EntryComparator(val kind: Int) : Comparator<Channel> {
    override fun compare(a: Channel, b: Channel): Int = String.CASE_INSENSITIVE_ORDER.compare(a.name, b.name)
}
