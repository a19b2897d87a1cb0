/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.common.helpers

import com.dortevo.googlecommon.common.helpers.RetrofitOkHttpHelper
import com.dortevo.youtubeapi.app.AppService
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

/** Posts InnerTube requests (https://www.youtube.com/youtubei/v1/<endpoint>) over the shared client. */
object InnerTubeClient {
    const val API_URL = "https://www.youtube.com/youtubei/v1/"
    private val JSON = "application/json; charset=utf-8".toMediaType()

    /** The parsed answer, or null for a failed status; keeps the visitor id the site hands out. */
    @JvmStatic
    @Throws(IOException::class)
    fun post(endpoint: String, client: AppClient, fragment: String): JsonObject? {
        val body = PostDataHelper.createQuery(client, fragment)
        val request = Request.Builder()
            .url(API_URL + endpoint + "?prettyPrint=false")
            .post(body.toRequestBody(JSON))
            .build()
        RetrofitOkHttpHelper.getClient().newCall(request).execute().use { response ->
            if (!response.isSuccessful) return null
            val json = JsonHelper.parse(response.body?.string()) ?: return null
            JsonHelper.str(json, "responseContext", "visitorData")?.let { AppService.instance().visitorData = it }
            return json
        }
    }

    /** A JSON string literal for a body fragment. */
    @JvmStatic
    fun quote(value: String?): String = com.google.gson.JsonPrimitive(value ?: "").toString()
}
