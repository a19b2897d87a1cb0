/*
 * Fetches the next page of a feed and appends its mapped videos to the caller's list, returning
 * the cursor for the following page or null at the end. A cursor without a section token refetches
 * its group. A cursor with a token asks for the section continuation, and buildPage then picks the
 * next group and token.
 */
package dev.prilaria.tv.content.youtube

import com.dortevo.mediaserviceinterfaces.data.MediaGroup
import com.dortevo.youtubeapi.browse.v2.BrowseService2Wrapper
import dev.prilaria.tv.browse.TypedLruCache
import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.Video

/**
 * Pages a feed either from a continuation token (section) or from a
 * group's own next-page key.
 */
internal class RecommendedFeed(
    private val fetcher: GroupFunction,
    private val itemMapper: DelegatingFunction,
) {
    val cache = TypedLruCache<String, Any>(32, 0.75f, true, 3)

    @Throws(ContentException::class)
    fun fetchNextPage(cursor: PageCursor, items: ArrayList<Video>): PageCursor? {
        val token = cursor.section
        val type = cursor.type
        if (token == null) {
            // Without a section the cursor must carry a group, otherwise IllegalStateException is
            // thrown.
            val group = checkNotNull(cursor.group)
            val fetched = fetcher.invoke(group) as MediaGroup?
                ?: throw ContentException(ErrorKind.UNAVAILABLE)
            collectItems(fetched, items)
            // Without a section the group's next-page key carries the paging,
            // as long as it moved past the one just consumed.
            val frontier = fetched.nextPageKey?.takeIf { !it.isBlank() }
            // Example: a group with key A whose refetch still reports A ends paging with null
            // instead of looping on one page.
            return frontier?.takeUnless { it == group.nextPageKey }?.let { PageCursor(type, null, fetched) }
        }
        @Suppress("UNCHECKED_CAST")
        val page = SectionContinuation.invoke(type, token) as Pair<List<MediaGroup?>?, String?>?
            ?: throw ContentException(ErrorKind.UNAVAILABLE)
        return buildPage(type, cursor, page, items)
    }

    /** Adds the group's mapped items; true when at least one was added. */
    fun collectItems(group: MediaGroup, items: ArrayList<Video>): Boolean {
        val before = items.size
        // Items the mapper turns into null are skipped.
        group.mediaItems?.forEach { item -> (itemMapper.invoke(item) as Video?)?.let(items::add) }
        return items.size > before
    }

    fun buildPage(type: Int, consumed: PageCursor?, key: Pair<List<MediaGroup?>?, String?>, items: ArrayList<Video>): PageCursor? {
        val alreadyConsumed = consumed?.section
        // A section token equal to the one just consumed would repeat the page, so it is dropped.
        var token = key.second?.takeIf { !it.isBlank() && it != alreadyConsumed }
        var richest = consumed?.group
        key.first?.forEach { shelf ->
            if (shelf != null) {
                val shelfToken = shelf.nextPageKey
                // A shelf whose own key equals the section token shows the token only continues
                // that shelf, so the token is cleared even if the shelf added nothing.
                if (shelfToken != null && shelfToken == token) token = null
                // The last shelf that both added items and has a fresh key becomes the next group;
                // until one does, the consumed group is kept.
                if (collectItems(shelf, items) && shelfToken != null && !shelfToken.isBlank() && shelfToken != alreadyConsumed) {
                    richest = shelf
                }
                // An empty group is continued one level for its items and keys.
                if (shelf.isEmpty) {
                    BrowseService2Wrapper.continueEmptyGroup(shelf).orEmpty().forEach { carried ->
                        if (carried != null) {
                            val carriedToken = carried.nextPageKey
                            if (carriedToken != null && carriedToken == token) token = null
                            if (collectItems(carried, items) &&
                                carriedToken != null && !carriedToken.isBlank() && carriedToken != alreadyConsumed) {
                                richest = carried
                            }
                        }
                    }
                }
            }
        }
        // A token equal to the chosen group's own next-page key is not a separate section.
        if (token != null && token == richest?.nextPageKey) token = null
        if (token == null && richest == null) return null
        // With no qualifying shelf, the consumed group is carried forward beside any surviving
        // token.
        return PageCursor(type, token, richest)
    }

    /** The cursors handed out as page tokens (CachedLoader's names for this feed's parts). */
    @Suppress("UNCHECKED_CAST")
    val cursors: MutableMap<String, PageCursor> get() = cache as MutableMap<String, PageCursor>

    fun firstPage(type: Int, consumed: PageCursor?, key: Pair<List<MediaGroup?>?, String?>, items: ArrayList<Video>) =
        buildPage(type, consumed, key, items)

    fun nextPage(cursor: PageCursor, items: ArrayList<Video>) = fetchNextPage(cursor, items)

    companion object {
        val retryDelays = intArrayOf(0, 6, 17)
        /** The shelf sources a first page tries in turn: home, news, sports (RecommendationSource's ids). */
        val SHELF_KINDS = retryDelays
    }
}

/** The recommendation feed under the name the cached home loader uses. */
internal typealias PlaylistApi = RecommendedFeed

/** Fetches a section list page: the first rows of a source, or the rows after a continuation. */
internal val SectionContinuation: RecommendationSource get() = RecommendationSource.PAGE_SOURCE

/** The first page of the shelf source [type], or the page after [continuation]. */
@Suppress("UNCHECKED_CAST")
internal fun ShelfQuery(type: Int, continuation: String?): Pair<List<MediaGroup?>?, String?>? =
    SectionContinuation.invoke(type, continuation) as Pair<List<MediaGroup?>?, String?>?
