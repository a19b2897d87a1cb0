/*
 * Runs one content-service call for the query, chosen by mode. Mode 0 returns the search tags cast
 * to a list of strings. Mode 1 returns a search observable created with option 512, and any other
 * mode uses 1024. The service is fetched from the owner's supplier on every call.
 */
package dev.prilaria.tv.content.youtube

import common.SharedState
import com.dortevo.mediaserviceinterfaces.ContentService
import dev.prilaria.tv.DispatchSupplier

/**
 * Mode 0 loads the search tags for the query; the other modes create search observables with different options.
 */
class SearchSuggestionTask(
    val owner: SharedState,
    val query: String,
    val mode: Int,
) : () -> Any? {

    override fun invoke(): Any? = when (mode) {
        0 -> {
            val api = (owner.first as DispatchSupplier).get() as ContentService
            api.getSearchTagsObserve(query).blockingFirst() as List<String>
        }
        1 -> {
            val api = (owner.first as DispatchSupplier).get() as ContentService
            api.getSearchObserve(query, 512)
        }
        else -> {
            val api = (owner.first as DispatchSupplier).get() as ContentService
            api.getSearchObserve(query, 1024)
        }
    }
}

/** The task under the name the content repository builds it by. */
typealias SearchRequest = SearchSuggestionTask
