/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.common.models.impl.mediagroup

import com.dortevo.mediaserviceinterfaces.data.MediaGroup
import com.dortevo.mediaserviceinterfaces.data.MediaItem
import com.dortevo.youtubeapi.common.helpers.AppClient

/**
 * A row of cards. [endpoint] and [client] say where its next page (nextPageKey) is asked for:
 * "browse", "next" or "search".
 */
open class BaseMediaGroup(
    private val title: String?,
    private val mediaItems: List<MediaItem>?,
    private val nextPageKey: String?,
    val endpoint: String = "browse",
    val client: AppClient = AppClient.TV,
) : MediaGroup {
    override fun getTitle() = title
    override fun getMediaItems() = mediaItems
    override fun getNextPageKey() = nextPageKey
    override fun isEmpty() = mediaItems.isNullOrEmpty()
}
