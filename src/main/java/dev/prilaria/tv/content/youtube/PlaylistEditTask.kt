/*
 * One edit of a playlist the account owns (browse/edit_playlist): a rename, or adding or removing
 * a video; [actions] builds the request's "actions" member when the task runs. Run on its own
 * (invoke()), it edits [playlistId] for the account key it was built with, under the sign-in
 * service's lock with the same account checks before and after checkAuth as the other account
 * writes. Run as a PlaylistSyncTask's action (invoke(playlistId)), that task has made the checks.
 */
package dev.prilaria.tv.content.youtube

import com.dortevo.youtubeapi.common.helpers.PostDataHelper
import com.dortevo.youtubeapi.service.YouTubeSignInService
import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.ErrorKind
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Retrofit

class PlaylistEditTask(
    val accountKey: String?,
    /** Sends the edit with the web client's context instead of the TV client's. */
    val web: Boolean,
    val playlistId: String?,
    /** Gives the Retrofit instance whose call factory sends the edit. */
    val clientProvider: () -> Any?,
    val actions: () -> String,
) : () -> Any?, (Any?) -> Any? {

    constructor(accountKey: String?, web: Boolean, playlistId: String, requester: ActionsRequester, actions: () -> String) :
        this(accountKey, web, playlistId, requester.retrofitProvider, actions)

    /**
     * The playlist page's removal of [videoId] from its playlist (kind 1, the one the card menu
     * builds), run by a PlaylistSyncTask on the playlist id it carries.
     */
    constructor(playlists: PlaylistsRepository, videoId: String, kind: Int) :
        this(null, false, null, playlists.dataClient, {
            "\"actions\":[{\"action\":\"ACTION_REMOVE_VIDEO_BY_VIDEO_ID\",\"removedVideoId\":" + JSONObject.quote(videoId) + "}]"
        })

    override fun invoke(): Any? {
        val service = YouTubeSignInService.instance()
        synchronized(service) {
            if (accountKey == null || AccountKeys.keyFor(service.selectedAccount) != accountKey) {
                throw ContentException(ErrorKind.SIGN_IN_REQUIRED)
            }
            service.checkAuth()
            if (AccountKeys.keyFor(service.selectedAccount) != accountKey) {
                throw ContentException(ErrorKind.SIGN_IN_REQUIRED)
            }
            return invoke(playlistId)
        }
    }

    override fun invoke(playlist: Any?): Any? {
        val fragment = "\"playlistId\":" + JSONObject.quote(playlist as String) + "," + actions()
        val body = if (web) PostDataHelper.createQueryWeb(fragment) else PostDataHelper.createQueryTV(fragment)
        val request = Request.Builder()
            .url("https://www.youtube.com/youtubei/v1/browse/edit_playlist")
            .post(body.toRequestBody(ActionsRequester.JSON))
            .build()
        val client = (clientProvider() as Retrofit).callFactory() as OkHttpClient
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw ContentException(ErrorKind.UNAVAILABLE)
        }
        return Unit
    }
}
