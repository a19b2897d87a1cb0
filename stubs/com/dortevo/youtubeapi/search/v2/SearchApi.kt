/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.search.v2

import com.dortevo.youtubeapi.search.v2.gen.SearchResult
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface SearchApi {
    @POST("youtubei/v1/search?prettyPrint=false")
    fun getSearchResult(@Body query: String?, @Header("X-Goog-Visitor-Id") visitorData: String?): Call<SearchResult?>
}
