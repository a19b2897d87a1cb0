/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.common.models.impl.mediaitem

import com.dortevo.mediaserviceinterfaces.data.MediaItem

/** The text lines of a card as the app shows them. */
object PrilaRiaCardMetadata {
    @JvmStatic
    fun channel(item: MediaItem): String? = item.author

    @JvmStatic
    fun views(item: MediaItem): String? = (item as? BaseMediaItem)?.viewsText

    @JvmStatic
    fun lockupFacts(item: MediaItem): String? = item.secondTitle?.toString()
}
