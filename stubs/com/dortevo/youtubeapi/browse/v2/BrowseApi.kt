/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.browse.v2

import com.dortevo.youtubeapi.browse.v2.gen.BrowseResultTV
import com.dortevo.youtubeapi.browse.v2.gen.GuideResult
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** Browse and guide endpoints; the bodies come from PostDataHelper. */
interface BrowseApi {
    @POST("youtubei/v1/guide?prettyPrint=false")
    fun getGuideResult(@Body query: String?): Call<GuideResult?>

    @POST("youtubei/v1/browse?prettyPrint=false")
    fun getBrowseResultTV(@Body query: String?): Call<BrowseResultTV?>
}
