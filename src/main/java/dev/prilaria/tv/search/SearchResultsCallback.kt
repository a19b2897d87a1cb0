/*
 * Applies an asynchronous result to host, with mode choosing the field it fills: mode 0 stores
 * suggestions, and any other mode stores channelResults. Each instance carries the generation
 * token from when its request began. A result whose token no longer matches host.generation is
 * dropped, and its pending field is left alone. Both branches call rebuildColumns after they store
 * a value.
 */
package dev.prilaria.tv.search

import dev.prilaria.tv.content.Channel
import dev.prilaria.tv.content.ItemPage
import dev.prilaria.tv.player.ItemMapper

class SearchResultsCallback(
    @JvmField val token: Long,
    @JvmField val host: SearchPage,
    @JvmField val mode: Int,
) : (Result<Any?>) -> Unit {

    override fun invoke(result: Result<Any?>) {
        val page = host
        if (token != page.generation) return
        when (mode) {
            0 -> {
                page.suggestResult = null
                @Suppress("UNCHECKED_CAST")
                page.suggestions = result.getOrNull() as List<String>? ?: emptyList()
                page.rebuildColumns()
            }
            else -> {
                page.searchResult = null
                val items = (result.getOrNull() as ItemPage?)?.items ?: emptyList<Any?>()
                // The channels among the results, by ItemMapper kind 3, mapped by kind 4; at most two.
                val videos = ItemMapper(3)
                val channelTitle = ItemMapper(4)
                @Suppress("UNCHECKED_CAST")
                val firstChannels = items.asSequence()
                    .filter { videos(it) == true }
                    .map { channelTitle(it) }
                    .take(2)
                    .toList() as List<Channel>
                if (firstChannels != page.channelResults) {
                    page.channelResults = firstChannels
                    page.rebuildColumns()
                }
            }
        }
    }
}
