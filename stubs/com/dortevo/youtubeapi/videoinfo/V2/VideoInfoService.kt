/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.videoinfo.V2

import com.dortevo.googlecommon.common.helpers.RetrofitOkHttpHelper
import com.dortevo.youtubeapi.app.AppService
import com.dortevo.youtubeapi.common.helpers.AppClient
import com.dortevo.youtubeapi.common.helpers.InnerTubeClient
import com.dortevo.youtubeapi.videoinfo.models.VideoInfo

/** Asks the player endpoint for a video's streams as one client. */
class VideoInfoService private constructor() {
    fun getVideoInfo(client: AppClient, videoId: String?, clickTrackingParams: String?): VideoInfo? {
        videoId ?: return null
        val fragment = StringBuilder("\"videoId\":").append(InnerTubeClient.quote(videoId))
            .append(",\"cpn\":").append(InnerTubeClient.quote(AppService.instance().clientPlaybackNonce))
            .append(",\"contentCheckOk\":true,\"racyCheckOk\":true")
        clickTrackingParams?.let { fragment.append(",\"playbackContext\":{\"contentPlaybackContext\":{\"clickTrackingParams\":").append(InnerTubeClient.quote(it)).append("}}") }
        val json = InnerTubeClient.post("player", client, fragment.toString()) ?: return null
        return VideoInfo(json, client, RetrofitOkHttpHelper.authorization != null, clickTrackingParams)
    }

    /** The answer for the signed-in account, asked as the TV client. */
    fun getAuthVideoInfo(videoId: String?, clickTrackingParams: String?): VideoInfo? =
        if (RetrofitOkHttpHelper.authorization == null) null else getVideoInfo(AppClient.TV, videoId, clickTrackingParams)

    companion object {
        private val INSTANCE = VideoInfoService()

        @JvmStatic
        fun instance(): VideoInfoService = INSTANCE
    }
}
