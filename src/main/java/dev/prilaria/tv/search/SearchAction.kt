/*
 * Loads one page of search results of the kind chosen at construction, always passing the given
 * cursor and the done callback on unchanged. Video and playlist loads go through the channel
 * cache's pager, each with its own converter and request object. Channel loads call the
 * repository's searchChannels directly. The page's source is cast to YouTubeContentRepository in
 * every branch, so any other LoadState throws ClassCastException.
 */
package dev.prilaria.tv.search

import app.dispatch.loadAccountAsync
import dev.prilaria.tv.account.ActionRunner
import dev.prilaria.tv.content.youtube.SearchSuggestionTask
import dev.prilaria.tv.content.youtube.YouTubeContentRepository

/**
 * Loads one page of results for a [SearchPage] tab, starting at the given cursor: kind 0 loads videos
 * (within the page's channel when it has one), 1 channels, any other playlists.
 */
class SearchAction(
    val page: SearchPage2,
    val kind: Int
) : (Any?, Any?) -> Any? {

    /**
     * Results reach the caller only through done; the value returned is whatever the chosen loader
     * call returns.
     */
    override fun invoke(cursorArg: Any?, doneArg: Any?): Any? {
        val cursor = cursorArg as String?
        @Suppress("UNCHECKED_CAST")
        val done = doneArg as (Any?) -> Unit
        return with(page) {

            when (kind) {

                0 -> {
                    val target = channel
                    val cache = (source as YouTubeContentRepository).searchRepository

                    // Unscoped searches pass the page's filter to ActionRunner. Channel-scoped
                    // searches pass the channel id instead, so the filter is not read there.
                    if (target == null) {
                        cache.pager.loadAccountAsync(
                            cursor,
                            done,
                            cache.converter::video,
                            null,
                            null,
                            ActionRunner(filter, cache, query, 17)
                        )
                    } else {
                        cache.pager.loadAccountAsync(
                            cursor,
                            done,
                            cache.converter::video,
                            null,
                            null,
                            ActionRunner(cache, target.id, query, 16)
                        )
                    }
                }

                // Channel results skip the pager and converter and go straight to the repository.
                1 ->
                    (source as YouTubeContentRepository)
                        .searchChannels(query, cursor, done)

                else -> {
                    val cache = (source as YouTubeContentRepository).searchRepository

                    // Playlist results use the same pager as videos but convert items with
                    // playlistOf, and the filter does not apply to them.
                    cache.pager.loadAccountAsync(
                        cursor,
                        done,
                        cache.converter::playlistOf,
                        null,
                        null,
                        SearchSuggestionTask(cache, query, 2)
                    )
                }
            }
        }
    }
}
