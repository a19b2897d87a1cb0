/*
 * Edits the signed-in account's playlists: adds or removes a video, renames a playlist and creates
 * one. Every edit is a JSON POST to the youtubei endpoint through the shared client, accepted only
 * when the reply's status is STATUS_SUCCEEDED, and runs on the shared loader for the account that
 * was current when it was asked for.
 */
package dev.prilaria.tv.content.youtube

import com.dortevo.youtubeapi.common.helpers.PostDataHelper
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class PlaylistEditor(val repository: YouTubeContentRepository) {
    /** The names the edit page calls the editor, the creator and their queue by. */
    val client: PlaylistEditor get() = this
    fun accessToken(): String? = repository.accountStore.currentId()

    fun enqueueEdit(done: Function1<*, *>, task: () -> Any?): CancelFlag = repository.playlists.requests.perform(done, task)
    fun enqueue(done: Function1<*, *>, task: () -> Any?): CancelFlag = repository.playlists.requests.perform(done, task)

    /** The edit actions that rename a playlist to [title]. */
    fun renameBody(title: String): String =
        "[{\"action\":\"ACTION_SET_PLAYLIST_NAME\",\"playlistName\":" + JSONObject.quote(title) + "}]"

    /** The edit actions that add [videoId] to a playlist or remove it. */
    fun membershipBody(videoId: String, add: Boolean): String = membershipActions(videoId, add)

    /** Sends [actions] for [playlistId]. */
    fun edit(playlistId: String, actions: String): String? =
        post("browse/edit_playlist", "\"playlistId\":" + JSONObject.quote(playlistId) + ",\"actions\":" + actions)

    /** Creates a playlist named [title], holding [videoId] when one is given, for the account [token]. */
    fun createPlaylist(token: String?, videoId: String?, title: String): Any? =
        PlaylistSyncTask(token, false, title, this, { name: String ->
            post("playlist/create", "\"title\":" + JSONObject.quote(name) +
                (if (videoId != null) ",\"videoIds\":[" + JSONObject.quote(videoId) + "]" else ""))
        }).invoke()

    private fun post(endpoint: String, fragment: String): String? =
        repository.playlistsRepository.executeStatusRequest(playlistRequest(endpoint, fragment))
}

/** The edit actions that add [videoId] to a playlist or remove it. */
fun membershipActions(videoId: String, add: Boolean): String = if (add) {
    "[{\"action\":\"ACTION_ADD_VIDEO\",\"addedVideoId\":" + JSONObject.quote(videoId) + "}]"
} else {
    "[{\"action\":\"ACTION_REMOVE_VIDEO_BY_VIDEO_ID\",\"removedVideoId\":" + JSONObject.quote(videoId) + "}]"
}

/** A web-client JSON POST of [fragment] to the youtubei [endpoint]. */
fun playlistRequest(endpoint: String, fragment: String): Request = Request.Builder()
    .url("https://www.youtube.com/youtubei/v1/$endpoint")
    .post(PostDataHelper.createQueryWeb(fragment)!!.toRequestBody(PlaylistSaveStateFetcher.JSON_MEDIA_TYPE))
    .build()

/**
 * Adds [videoId] to [playlistId] or removes it for [accountId] (AccountActions.sendRequest's work):
 * the account checks of PlaylistSyncTask, then the edit through the shared client, accepted only
 * with a STATUS_SUCCEEDED reply.
 */
class PlaylistMembershipTask(
    val accountId: String?,
    val add: Boolean,
    val videoId: String,
    val playlistId: String,
    val actions: AccountActions,
) : (Any?) -> Any? {
    override fun invoke(scope: Any?): Any? = PlaylistSyncTask(accountId, false, playlistId, actions, { id: String ->
        val request = playlistRequest("browse/edit_playlist", "\"playlistId\":" + JSONObject.quote(id) + ",\"actions\":" + membershipActions(videoId, add))
        com.dortevo.googlecommon.common.helpers.RetrofitOkHttpHelper.getClient().newCall(request).execute().use { response ->
            val body = response.body?.string()
            if (!response.isSuccessful || body.isNullOrBlank() || JSONObject(body).optString("status") != "STATUS_SUCCEEDED") {
                throw dev.prilaria.tv.content.ContentException(dev.prilaria.tv.content.ErrorKind.UNAVAILABLE)
            }
            Unit
        }
    }).invoke()
}

/**
 * One playlist edit. Made with (playlists, videoId, kind), it is the action a PlaylistSyncTask runs
 * on a playlist id: kind 0 adds the video, any other kind removes it. Made with (account, read,
 * playlistId, editor, actions), it sends the actions [body] gives for that playlist once the
 * account checks pass.
 */
class PlaylistEditTask private constructor(
    val playlists: PlaylistsRepository?,
    val videoId: String?,
    val kind: Int,
    val sync: PlaylistSyncTask?,
) : (Any?) -> Any?, () -> Any? {
    constructor(playlists: PlaylistsRepository, videoId: String, kind: Int) : this(playlists, videoId, kind, null)

    constructor(accountId: String?, read: Boolean, playlistId: String, editor: PlaylistEditor, body: () -> Any?) :
        this(null, null, 2, PlaylistSyncTask(accountId, read, playlistId, editor, { id: String -> editor.edit(id, body() as String) }))

    /** As a PlaylistSyncTask action, [p] is the playlist id. */
    override fun invoke(p: Any?): Any? {
        val editor = playlists!!.dataClient.repository.playlistEditor
        return editor.edit(p as String, editor.membershipBody(videoId!!, kind == 0))
    }

    override fun invoke(): Any? = sync!!.invoke()
}

/** Which of the account's playlists hold a video, and adding it to one or removing it. */
class PlaylistActions(val repository: YouTubeContentRepository) {
    /** The account's playlists, each marked whether it holds [videoId] (ActionLambda2 kind 18). */
    fun playlistChoices(videoId: String, done: Function1<*, *>): CancelFlag = repository.playlists.requests.fetch(
        done, dev.prilaria.tv.ActionLambda2(repository.subscriptionClient, repository.accountStore.currentId(), videoId, 18),
    )

    fun setMembership(playlistId: String, videoId: String, add: Boolean, done: Function1<*, *>): CancelFlag =
        repository.playlists.editPlaylist(playlistId, videoId, add, done)
}
