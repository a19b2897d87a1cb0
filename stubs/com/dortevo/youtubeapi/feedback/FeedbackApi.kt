/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.feedback

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface FeedbackApi {
    /** Sends feedback tokens ("not interested"). */
    @POST("youtubei/v1/feedback?prettyPrint=false")
    fun setNotInterested(@Body query: String?): Call<ResponseBody>
}
