/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.common.models.impl.mediaitem

import com.dortevo.mediaserviceinterfaces.data.MediaItem
import com.dortevo.youtubeapi.browse.v2.gen.Tab
import com.dortevo.youtubeapi.browse.v2.gen.getParams

/** A channel tab of the TV subscriptions page as a channel card; its page is the tab's params. */
class TabMediaItem(tab: Tab, type: Int) : BaseMediaItem(
    MediaItem.TYPE_CHANNEL, title = tab.title, cardImageUrl = tab.thumbnail, reloadPageKey = tab.getParams(),
)
