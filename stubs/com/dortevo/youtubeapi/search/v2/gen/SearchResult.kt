/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.search.v2.gen

import com.dortevo.youtubeapi.common.helpers.JsonHelper as J
import com.google.gson.JsonObject

/** A search answer. */
class SearchResult(val json: JsonObject)

/** One section of the results (a shelf or an item section). */
class SearchSection(val json: JsonObject)

fun SearchResult.getSections(): List<SearchSection?>? {
    val list = J.findFirst(json, "sectionListRenderer") ?: return null
    return J.arr(list, "contents")?.mapNotNull { entry ->
        entry.takeIf { it.isJsonObject }?.asJsonObject?.entrySet()?.firstOrNull { it.key != "continuationItemRenderer" }
            ?.value?.takeIf { it.isJsonObject }?.asJsonObject?.let(::SearchSection)
    }
}
