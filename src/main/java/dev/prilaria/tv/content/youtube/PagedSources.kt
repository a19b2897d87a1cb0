/*
 * The shelf feeds (sports, gaming, news) as paged sources: the content service's observable of
 * groups, each group mapped to a titled shelf of videos.
 */
package dev.prilaria.tv.content.youtube

import com.dortevo.mediaserviceinterfaces.data.MediaGroup
import dev.prilaria.tv.content.RemoteContent
import io.reactivex.Observable

/** A content-service feed: the groups of one page. */
typealias ContentObservable = Observable<List<MediaGroup>>

/** A feed whose groups were mapped to shelves. */
typealias MappedObservable = Observable<List<Any>>

/** Maps every emitted list through [transform]. */
@Suppress("UNUSED_PARAMETER")
fun MappedObservable(source: ContentObservable, transform: ItemTransform, kind: Int): MappedObservable =
    source.map(transform)

/** Maps each element of a list by [mapper], dropping the ones it maps to null. */
class ItemTransform(val kind: Int, val mapper: (Any?) -> Any?) : io.reactivex.functions.Function<List<MediaGroup>, List<Any>> {
    override fun apply(items: List<MediaGroup>): List<Any> = items.mapNotNull(mapper)
}

/**
 * Kind 0 turns a group into a shelf: its trimmed title with its videos, or null when the title is
 * blank or no item maps to a video (as the channel shelves do).
 */
class ContentRepositoryMapper(val repository: MediaItemRepository, val kind: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        val group = value as MediaGroup
        val title = group.title?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        val page = repository.pagerFactory.buildGroupResult(listOf(group), repository.tokenProvider::video, repository.tokenProvider.authProvider() as String?)
        return if (page.items.isEmpty()) null else RemoteContent(title, page)
    }
}
