/*
 * One edit of a playlist the account owns (browse/edit_playlist): a rename, or adding or removing
 * a video. It runs for the account key it was built with, under the sign-in service's lock and
 * with the same account checks before and after checkAuth as the other account writes; [actions]
 * builds the request's "actions" member when the task runs.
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

class PlaylistEditTask(
    val accountKey: String?,
    /** Sends the edit with the web client's context instead of the TV client's. */
    val web: Boolean,
    val playlistId: String,
    val requester: ActionsRequester,
    val actions: () -> String,
) : () -> Any? {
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
            val fragment = "\"playlistId\":" + JSONObject.quote(playlistId) + "," + actions()
            val body = if (web) PostDataHelper.createQueryWeb(fragment) else PostDataHelper.createQueryTV(fragment)
            val request = Request.Builder()
                .url("https://www.youtube.com/youtubei/v1/browse/edit_playlist")
                .post(body.toRequestBody(ActionsRequester.JSON))
                .build()
            (requester.retrofit().callFactory() as OkHttpClient).newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw ContentException(ErrorKind.UNAVAILABLE)
            }
        }
        return Unit
    }
}
