/*
 * Builds one page of a paged item list, keeping cursors between pages in the playlist API's shared
 * cursor map. A first call walks the shelf kinds and stores the remaining cursor under a random
 * UUID token. Each later call consumes its token, fetches the next page and hands back a new
 * token, so every token works once.
 */
package dev.prilaria.tv.content.youtube

import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.ItemPage
import dev.prilaria.tv.content.Video
import java.util.UUID
import java.util.concurrent.FutureTask

/**
 * Loads one page of items.
 *
 * - With a token: continues from the cursor stored under it, then drops that entry.
 * - Without one: tries each shelf kind until one yields items, keeping the pinned video first.
 *
 * A remaining cursor is stored under a fresh token returned with the page.
 */
class CachedLoader(
    val repository: MediaItemRepository,
    val token: String?,
    val future: FutureTask<*>?,
    val startedAt: Long,
) : (LoadScope, AccountKey) -> ItemPage {
    override fun invoke(scope: LoadScope, viewer: AccountKey): ItemPage {
        val playlist = repository.lazyPlaylistApi.value
        val pinnedLookup = FetchCallable(repository, viewer, future, startedAt, 0)
        val items = ArrayList<Video>()
        val cursor: PageCursor?
        if (token == null) {
            var found = false
            var page: PageCursor? = null
            // Only the first three shelf kinds are tried; a kind whose ShelfQuery is null is
            // skipped.
            for (i in 0 until 3) {
                val kind = PlaylistApi.SHELF_KINDS[i]
                val shelf = ShelfQuery(kind, null) ?: continue
                page = playlist.firstPage(kind, null, shelf, items)
                var attempts = 0
                // An empty first page allows up to five more nextPage calls before moving on to
                // the next kind.
                while (items.isEmpty() && page != null) {
                    if (attempts >= 5) break
                    attempts++
                    page = playlist.nextPage(page, items)
                }
                if (items.isNotEmpty()) {
                    // The pinned lookup runs only once some shelf has items. Any copy of the
                    // pinned video is removed before it is put first, so it appears exactly once.
                    val pinned = pinnedLookup() as Video?
                    if (pinned != null) {
                        items.removeAll { it.id == pinned.id }
                        items.add(0, pinned)
                    }
                    found = true
                    break
                }
            }
            if (!found) throw ContentException(ErrorKind.UNAVAILABLE)
            cursor = page
        } else {
            // An unknown or already used token fails as UNAVAILABLE; the map is locked because it
            // is shared with other loads.
            val cached = synchronized(playlist.cursors) { playlist.cursors[token] }
                ?: throw ContentException(ErrorKind.UNAVAILABLE)
            cursor = playlist.nextPage(cached, items)
        }
        var nextToken: String? = null
        if (cursor != null) {
            val key = UUID.randomUUID().toString()
            nextToken = key
            synchronized(playlist.cursors) { playlist.cursors[key] = cursor }
        }
        // The used token is removed only after a successful fetch, so a failure above leaves it in
        // the map.
        if (token != null) {
            synchronized(playlist.cursors) { playlist.cursors.remove(token) }
        }
        return ItemPage(items, nextToken)
    }
}
