/*
 * The "Save to playlist" popup of a video: the account's playlists, each marked when it holds the
 * video, a row that creates a new playlist, and a retry row after a failed load. A click on a
 * playlist toggles the video's membership (DispatchedAction kind 12); the result comes back
 * through DetailsCallback kind 0 and the list through DispatchLambda kind 5. Results for
 * another account than the one the popup was opened for are dropped.
 */
package dev.prilaria.tv.browse

import android.content.Context
import dev.prilaria.tv.DispatchedAction
import dev.prilaria.tv.R
import dev.prilaria.tv.DispatchLambda
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.PlaylistChoice
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.content.youtube.CancelFlag
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.ui.RowItem
import dev.prilaria.tv.ui.RowSheet
import dev.prilaria.tv.content.youtube.*

class SaveToPlaylistPresenter(
    val repository: YouTubeContentRepository,
    val overlays: OverlayHost,
    val video: Video,
    /** Told (choice, nowContains) after a membership change went through. */
    val host: (Any?, Any?) -> Any?,
    /** Opens the page that creates a new playlist with the video. */
    @JvmField
    val accountProvider: () -> Any?,
) {
    val context: Context = overlays.context
    @JvmField
    val popupPresenter = RowSheet(overlays, 1)

    /** The account's playlists, or null while they load. */
    var playlists: List<PlaylistChoice>? = null
    var saveError: ErrorKind? = null
    @JvmField
    var pendingRequest: CancelFlag? = null

    /** Id of the account the popup was opened for. */
    var selectedChannelId: String? = null

    /** Ids of the playlists whose membership change is in flight. */
    val pending = HashSet<String>()

    val selectedIds: MutableSet<String>
        get() = pending

    /** Fills the popup, focusing the row whose key is [focus] when given. */
    fun render(focus: Any?) {
        val rows = ArrayList<RowItem>()
        val list = playlists
        if (saveError != null) {
            rows.add(RowItem(RETRY_TAG, context.getString(R.string.retry), icon = R.drawable.ic_retry, action = ReleaseAction(this, 1)))
        } else if (list != null) {
            for (choice in list) {
                rows.add(
                    RowItem(
                        choice.id, choice.title,
                        icon = if (choice.contains) R.drawable.ic_check else R.drawable.ic_library,
                        selected = choice.contains,
                        enabled = choice.id !in pending,
                        action = DispatchedAction(12, this, choice),
                    ),
                )
            }
        }
        rows.add(RowItem(NEW_TAG, context.getString(R.string.playlist_new), icon = R.drawable.ic_add, action = ReleaseAction(this, 2)))
        popupPresenter.setContent(context.getString(R.string.menu_save), rows, focus, video.title)
    }

    /** Asks for the account's playlists, marked for this video. */
    fun load() {
        selectedChannelId = repository.accountStore.current()?.id
        saveError = null
        pendingRequest?.cancel()
        pendingRequest = repository.actions.playlistChoices(video.id, DispatchLambda(5, this))
    }

    fun reload() {
        playlists = null
        saveError = null
        render(null)
        load()
    }

    companion object {
        @JvmField
        val RETRY_TAG = Any()

        @JvmField
        val NEW_TAG = Any()
    }
}
