/*
 * The subscription library's deferred reads that take no argument. Kind 1 is the newest videos of
 * the subscribed channels, as the media groups the loader pages through. The other kinds (0, 4
 * and 5: the root page loaders' video and playlist lists) name no feed the content service offers,
 * so they fail as unavailable.
 */
package dev.prilaria.tv.content.youtube

import com.dortevo.youtubeapi.service.YouTubeContentService
import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.ErrorKind

class LibraryLoaderTask(val repository: LibraryRepository, val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        1 -> (repository.contentService() as YouTubeContentService).getSubscriptionsObserve().blockingFirst()
        else -> throw ContentException(ErrorKind.UNAVAILABLE)
    }
}
