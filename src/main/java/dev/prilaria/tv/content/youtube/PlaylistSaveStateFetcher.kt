/*
 * Works out whether a playlist is owned, saved or can be saved, by posting a browse request for
 * its page and parsing the reply. getSaveState calls fetchState with the TV context and then with
 * the web context. Each fetchState goes through buildBrowseCall, which borrows the OkHttpClient
 * behind the current Retrofit instance. The response and its reader are closed before the state is
 * returned. executeStatusRequest uses the same client and turns any failed, error or non-succeeded
 * reply into a ContentException.
 */
package dev.prilaria.tv.content.youtube

import com.dortevo.youtubeapi.common.helpers.PostDataHelper
import org.json.JSONObject
import app.lifecycle.backpress.TaskDispatcher
import app.dispatch.ComponentHolder
import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.PlaylistAccess
import dev.prilaria.tv.DispatchSupplier
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import retrofit2.Retrofit

/** Resolves the save state of a playlist from its browse page. The TV
  * client context is tried first; the web client context is used only
  * when the TV attempt yields no state.
  */
class PlaylistSaveStateFetcher(
    val appContext: DispatchSupplier,
    val cachePaths: ComponentHolder,
    val clientProvider: DispatchSupplier,
) {
    companion object {
        val JSON_MEDIA_TYPE: MediaType? =
            "application/json".toMediaTypeOrNull()

        /**
         * Matches 3 to 128 characters made only of ASCII letters, digits, underscore and hyphen.
         */
        val ID_PATTERN = Regex("[A-Za-z0-9_-]{3,128}")

        /** throwUnavailable under the name the playlist actions call. */
        fun fail(): Nothing = throw ContentException(ErrorKind.UNAVAILABLE)
    }

    // The names the playlist actions call these by.
    val playlistApi get() = lazyService
    /** The shared loader the playlist actions run on. */
    val cacheStore: ComponentHolder get() = cachePaths
    fun accessOf(playlistId: String): PlaylistAccess = getSaveState(playlistId)
    fun statusOf(request: Request): String? = executeStatusRequest(request)
    fun fetchPlaylistPage(playlistId: String, web: Boolean): Response = buildBrowseCall(playlistId, web)

    val lazyService = lazy(TaskDispatcher(14, this))

    /** Save state of [playlistId]: [PlaylistAccess.OWNED] for an owned
      * list, [PlaylistAccess.SAVED] or [PlaylistAccess.SAVE] when the
      * page reports a saved flag, else [PlaylistAccess.READ_ONLY].
      * Throws [ContentException] when neither client yields a state.
      */
    fun getSaveState(playlistId: String): PlaylistAccess {
        // TV client first, then the web client.
        val state = fetchState(playlistId, web = false)
            ?: fetchState(playlistId, web = true)
            ?: throwUnavailable()
        // Only a null result moves on to the web attempt; an exception from either fetch
        // propagates. Owned is tested first, so a list that is owned and flagged saved still maps
        // to OWNED, while a null flag on a list that is not owned gives READ_ONLY.
        return when {
            state.owned -> PlaylistAccess.OWNED
            state.saved == true -> PlaylistAccess.SAVED
            state.saved == false -> PlaylistAccess.SAVE
            else -> PlaylistAccess.READ_ONLY
        }
    }

    /** Issues the `/youtubei/v1/browse` POST against `VL<playlistId>`
      * with the web or TV client context and returns the open response.
      * Caller owns `close()`.
      */
    fun buildBrowseCall(playlistId: String, web: Boolean): Response {
        // This is a bare JSON member, not an object. For example, quote() turns "PL1" into
        // "browseId":"VLPL1", which PostDataHelper then puts into the TV or web query.
        val postData = "\"browseId\":" + JSONObject.quote("VL$playlistId")
        val query = if (web) PostDataHelper.createQueryWeb(postData)
                    else PostDataHelper.createQueryTV(postData)
        val request = Request.Builder()
            .url("https://www.youtube.com/youtubei/v1/browse")
            .post(query.toRequestBody(JSON_MEDIA_TYPE))
            .build()
        // Assumes the call factory is an OkHttpClient; any other factory fails this cast.
        val client = (clientProvider.current() as Retrofit).callFactory() as OkHttpClient
        return client.newCall(request).execute()
    }

    // One playlist-page fetch with the chosen client context. Null when the
    // response fails, has no body or yields no state.
    fun fetchState(playlistId: String, web: Boolean): OwnedSavedState? {
        buildBrowseCall(playlistId, web).use { resp ->
            if (!resp.isSuccessful) return null
            val reader = resp.body?.charStream() ?: return null
            return reader.use {
                // A null parse result is what sends getSaveState on to the web client.
                YouTubeResponseParser.parsePlaylistResponse(it, playlistId)
            }
        }
    }

    /** Executes [request] and returns the `status` of its JSON reply, or
      * null when there is none. Throws [ContentException] on a failed
      * response, a missing or blank body, an `error` block, or a status
      * other than `STATUS_SUCCEEDED`.
      */
    fun executeStatusRequest(request: Request): String? {
        val client = (clientProvider.current() as Retrofit).callFactory() as OkHttpClient
        client.newCall(request).execute().use { resp ->
            if (!resp.isSuccessful) throwUnavailable()
            val body = resp.body?.string()
            if (body.isNullOrBlank()) throwUnavailable()
            // A body that is not JSON makes this throw JSONException, which is not turned into
            // ContentException.
            val json = JSONObject(body)
            // Reject before trusting status.
            if (json.has("error")) throwUnavailable()
            // For example, {"status":"STATUS_FAILED"} throws and {} returns null, so
            // STATUS_SUCCEEDED is the only string ever returned.
            return json.optString("status").takeUnless { it.isBlank() }
                ?.also { status ->
                    if (status != "STATUS_SUCCEEDED") throwUnavailable()
                }
        }
    }

    /**
     * Returning Nothing lets this call end elvis chains and guards.
     */
    fun throwUnavailable(): Nothing = throw ContentException(ErrorKind.UNAVAILABLE)

}

/** The save-state fetcher under the name the playlist actions hold it by. */
typealias PendingFuture = PlaylistSaveStateFetcher
