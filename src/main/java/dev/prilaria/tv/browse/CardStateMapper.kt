/*
 * Serves a BrowseFeed in two roles, chosen by kind: mapping a card item to its string key, or
 * applying a new ItemsState to the feed.
 */
package dev.prilaria.tv.browse

import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.ItemsState
import dev.prilaria.tv.content.LoadState2
import dev.prilaria.tv.content.NetworkMonitor

/**
 * Callback shared by a [BrowseFeed]: kind 0 maps a card item to its key; any
 * other kind takes a new [ItemsState], records the network-failure value for
 * failed loads and re-renders the feed.
 */
class CardStateMapper(val owner: BrowseFeed, val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(o: Any?): Any? {
        when (kind) {
            0 -> {
                // The cast throws ClassCastException if keyOf returns something other than a
                // String.
                return owner.source.idSelector.invoke(o) as String
            }
            else -> {
                val state = o as ItemsState
                // For example, a FAILED or APPEND_FAILED state with failure NETWORK stores the
                // network's current return count, while any other status or failure clears limit to null.
                owner.limit = if (
                    (state.status == LoadState2.FAILED
                            || state.status == LoadState2.APPEND_FAILED)
                    && state.failure == ErrorKind.NETWORK
                ) NetworkMonitor.networkState.attempts
                else null
                // limit is updated before rendering, so renderFeed sees the new value; with no
                // holder, only limit changes.
                owner.holder?.renderFeed(owner, state)
                return Unit
            }
        }
    }
}
