/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.actions

import com.dortevo.youtubeapi.common.helpers.InnerTubeClient
import com.dortevo.youtubeapi.common.helpers.PostDataHelper
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/** Subscribing to channels and rating videos. */
interface ActionsApi {
    @POST("youtubei/v1/subscription/subscribe?prettyPrint=false")
    fun subscribe(@Body query: String?): Call<ResponseBody>

    @POST("youtubei/v1/subscription/unsubscribe?prettyPrint=false")
    fun unsubscribe(@Body query: String?): Call<ResponseBody>

    /** [action] is like, dislike or removelike. */
    @POST("youtubei/v1/like/{action}?prettyPrint=false")
    fun rate(@Path("action") action: String, @Body query: String?): Call<ResponseBody>
}

object ActionsApiHelper {
    @JvmStatic
    fun getSubscribeActionQuery(channelId: String?, params: String?): String? {
        val fragment = StringBuilder("\"channelIds\":[").append(InnerTubeClient.quote(channelId)).append(']')
        if (params != null) fragment.append(",\"params\":").append(InnerTubeClient.quote(params))
        return PostDataHelper.createQueryTV(fragment.toString())
    }

    @JvmStatic
    fun getLikeActionQuery(videoId: String?): String? =
        PostDataHelper.createQueryTV("\"target\":{\"videoId\":" + InnerTubeClient.quote(videoId) + "}")
}
