/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.service.data

import com.dortevo.youtubeapi.innertube.impl.MediaItemFormatInfoImpl
import com.dortevo.youtubeapi.videoinfo.models.VideoInfo

/** The player answer the services hand to the app. */
class YouTubeMediaItemFormatInfo(info: VideoInfo) : MediaItemFormatInfoImpl(info) {
    companion object {
        @JvmStatic
        fun from(info: VideoInfo?): YouTubeMediaItemFormatInfo? = info?.let { YouTubeMediaItemFormatInfo(it) }
    }
}
