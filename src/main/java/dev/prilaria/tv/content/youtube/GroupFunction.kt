/*
 * Acts as a one-argument function for MediaItemRepository, chosen by kind: kind 0 tests a list of
 * groups, and any other kind asks the content service to continue a group.
 */
package dev.prilaria.tv.content.youtube

import com.dortevo.mediaserviceinterfaces.data.MediaGroup
import com.dortevo.mediaserviceinterfaces.data.MediaItem

class GroupFunction(val repository: MediaItemRepository, val kind: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            // Whether any group holds a video item of a type other than 2 or 3.
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val groups = p1 as List<MediaGroup>
                // Null item lists count as empty and items without a video id are ignored; for
                // example, groups holding only types 2 and 3 give false.
                groups.any { group ->
                    group.mediaItems.orEmpty().any { item: MediaItem ->
                        item.videoId != null && item.type != 2 && item.type != 3
                    }
                }
            }
            else -> repository.contentService().continueGroup(p1 as MediaGroup)
        }
    }
}
