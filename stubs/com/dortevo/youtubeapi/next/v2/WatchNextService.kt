/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.next.v2

import com.dortevo.mediaserviceinterfaces.data.MediaGroup
import com.dortevo.youtubeapi.browse.v2.ContentPaging

/** Next pages of the rows of a watch page. */
class WatchNextService {
    fun continueGroup(group: MediaGroup?): MediaGroup? = ContentPaging.continueGroup(group)
}
