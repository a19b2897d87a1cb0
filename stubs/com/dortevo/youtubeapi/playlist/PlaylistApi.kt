/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.playlist

import com.dortevo.youtubeapi.common.helpers.InnerTubeClient
import com.dortevo.youtubeapi.common.helpers.PostDataHelper
import com.dortevo.youtubeapi.playlist.models.PlaylistsResult
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** The account's playlists. */
interface PlaylistApi {
    /** Which of the account's playlists hold a video ("add to playlist" menu). */
    @POST("youtubei/v1/playlist/get_add_to_playlist?prettyPrint=false")
    fun getPlaylistsInfo(@Body query: String?): Call<PlaylistsResult?>

    @POST("youtubei/v1/playlist/create?prettyPrint=false")
    fun createPlaylist(@Body query: String?): Call<ResponseBody>

    @POST("youtubei/v1/like/like?prettyPrint=false")
    fun saveForeignPlaylist(@Body query: String?): Call<ResponseBody>

    @POST("youtubei/v1/playlist/delete?prettyPrint=false")
    fun removePlaylist(@Body query: String?): Call<ResponseBody>
}

object PlaylistApiHelper {
    @JvmStatic
    fun getPlaylistsInfoQuery(videoId: String?): String? =
        PostDataHelper.createQueryWeb("\"videoIds\":[" + InnerTubeClient.quote(videoId) + "],\"excludeWatchLater\":false")

    @JvmStatic
    fun getSaveRemoveForeignPlaylistQuery(playlistId: String?): String? =
        PostDataHelper.createQueryWeb("\"target\":{\"playlistId\":" + InnerTubeClient.quote(playlistId) + "}")

    @JvmStatic
    fun getRemovePlaylistQuery(playlistId: String?): String? =
        PostDataHelper.createQueryWeb("\"playlistId\":" + InnerTubeClient.quote(playlistId))
}
