/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.common.models.impl.mediagroup

import com.dortevo.youtubeapi.common.helpers.AppClient

/** How a row is asked for: its kind, the channel it belongs to and the client. */
class MediaGroupOptions(val type: Int, val channelId: String?, val clientTV: AppClient) {
    companion object {
        @JvmStatic
        fun create(type: Int, channelId: String?): MediaGroupOptions = MediaGroupOptions(type, channelId, AppClient.TV)
    }
}
