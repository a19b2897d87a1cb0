/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.track

import com.dortevo.googlecommon.common.helpers.RetrofitOkHttpHelper
import com.dortevo.youtubeapi.app.AppService
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

/** Reports watch time (and so the watch history) of the signed-in account. */
class TrackingService private constructor() {
    /** [positionSec] is the position reached, [lengthSec] the video's length. */
    fun updateWatchTime(videoId: String?, positionSec: Int, lengthSec: Float, eventId: String?, visitorMonitoringData: String?, ofParam: String?) {
        videoId ?: return
        val url = "https://www.youtube.com/api/stats/watchtime".toHttpUrl().newBuilder()
            .addQueryParameter("ns", "yt").addQueryParameter("ver", "2")
            .addQueryParameter("docid", videoId)
            .addQueryParameter("cpn", AppService.instance().clientPlaybackNonce)
            .addQueryParameter("cmt", positionSec.toString())
            .addQueryParameter("st", "0").addQueryParameter("et", positionSec.toString())
            .addQueryParameter("len", lengthSec.toString())
            .addQueryParameter("state", "playing")
        eventId?.let { url.addQueryParameter("ei", it) }
        visitorMonitoringData?.let { url.addQueryParameter("vm", it) }
        ofParam?.let { url.addQueryParameter("of", it) }
        RetrofitOkHttpHelper.getClient().newCall(Request.Builder().url(url.build()).build()).execute().close()
    }

    companion object {
        private val INSTANCE = TrackingService()

        @JvmStatic
        fun instance(): TrackingService = INSTANCE
    }
}
