/*
 * Builds and shows the options sheet for one playlist, choosing its rows from the playlist's
 * access kind and from flags held on this instance. showMenu is the only renderer. It checks
 * canDelete, then loading, then kind, and pushes the result into the RowSheet, which must be set
 * first because showMenu returns at once while it is null. loadPlaylist launches a sync task and
 * keeps its cancel flag, so a later load can cancel the earlier one. tryOpenPreview sets selected,
 * redraws the menu so every row carries that flag, then opens the preview and keeps its job.
 */
package dev.prilaria.tv.browse

import android.content.Context
import android.view.View
import lambdas.BranchLambda as CallbackLambda
import app.dispatch.ComponentHolder
import dev.prilaria.tv.ActionDispatchLambda as PreviewAction
import dev.prilaria.tv.R
import dev.prilaria.tv.content.CancelableJob
import dev.prilaria.tv.content.PlaylistAccess
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.content.youtube.CancelFlag
import dev.prilaria.tv.content.youtube.PlaylistSyncTask
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.ui.PlaceholderMenuItem
import dev.prilaria.tv.ui.RowItem
import dev.prilaria.tv.ui.RowSheet
import dev.prilaria.tv.content.youtube.*

// Opens the per-kind options sheet for one playlist.
class PlaylistMenu(
    val repository: YouTubeContentRepository,
    val player: ComponentHolder,
    @JvmField
    val controller: BrowsePresenter,
    @JvmField
    val opener: View,
    val node: AccountKey,
    val viewCloser: PlaylistFieldUpdater,
    val selectVideo: PlaylistFieldUpdater,
    val reloadFeeds: AccountKey
) {

    var sheet: RowSheet? = null
    val context: Context = opener.context
    /**
     * Null means the access kind is not known yet, so showMenu draws two placeholder rows instead
     * of actions.
     */
    var kind: PlaylistAccess? = null
    /**
     * When true, showMenu replaces all actions with a single retry row and the manage-failed
     * message. loadPlaylist clears it before each new request.
     */
    var loading = false
    var playlistId: String? = null
    /**
     * Cancel handle of the running sync task. loadPlaylist cancels it before launching the next
     * one, so this menu has at most one request pending.
     */
    var pendingRequest: CancelFlag? = null
    /**
     * Job returned by the preview opener in tryOpenPreview.
     */
    var subscription: CancelableJob? = null
    var job: Canceller? = null
    /**
     * Set once a preview opens. It blocks a second tryOpenPreview and makes every row drawn
     * afterwards carry the flag in RowItem's sixth argument.
     */
    var selected = false
    /**
     * Takes priority over every other state in showMenu, which then shows only the delete
     * confirmation.
     */
    var canDelete = false
    /**
     * Once true, tryOpenPreview refuses to open a preview.
     */
    var closed = false

    // The names the playlist page uses for the members above.
    val repo: YouTubeContentRepository
        get() = repository

    var accountId: String?
        get() = playlistId
        set(value) { playlistId = value }

    var sessionSubscription: Canceller?
        get() = job
        set(value) { job = value }

    var released: Boolean
        get() = closed
        set(value) { closed = value }

    var pendingOpenDialog: CancelableJob?
        get() = subscription
        set(value) { subscription = value }

    var activeRequest: CancelFlag?
        get() = pendingRequest
        set(value) { pendingRequest = value }

    /** The page stack the playlist page sits on; a deleted playlist's page leaves it. */
    val secondaryScreen: ComponentHolder
        get() = player

    /** Takes the id of a video removed from the playlist. */
    val idCallback: PlaylistFieldUpdater
        get() = selectVideo

    fun load() = loadPlaylist()

    /** The card menu's extra row for [video]: remove it, on a playlist the account owns. */
    fun videoAction(video: Video, view: View): SpanItem? =
        if (kind == PlaylistAccess.OWNED && !selected) {
            SpanItem(R.string.playlist_remove_video, R.drawable.ic_remove, ModeAction(this, video, 0))
        } else {
            null
        }

    fun showMenu(loadedAt: Int?) {
        val page = node.page
        val sheet = this.sheet ?: return
        // The confirmation sheet builds its own single row and passes selected straight into it,
        // so it does not use the local show helper below.
        if (canDelete) {
            val sel = selected
            val openDialog = PlaylistTask(this, 6)
            val deleteLabel = context.getString(R.string.playlist_delete_confirm)
            val builder = listOf(RowItem(R.string.playlist_delete_confirm, deleteLabel, null, R.drawable.ic_remove, null, sel, openDialog, 84))
            val warning = context.getString(R.string.playlist_delete_warning)
            val title = context.getString(R.string.playlist_delete)
            sheet.show(title, builder, subtitle = page.playlist.title, message = warning)
            return
        }

        // Shows the manage sheet; while a preview is open every row gets its flag set.
        fun show(title: String, focus: Int?, rows: Array<RowItem>, message: Int?) {
            // Each RowItem is copied with only its selected flag changed.
            // Without a preview the rows pass through untouched.
            val items = if (selected) {
                rows.map { it.copy(selected = true) }
            } else {
                rows.toList()
            }
            sheet.show(title, items, focus, node.page.playlist.title, message?.let { context.getString(it) })
        }

        val manageTitle = context.getString(R.string.playlist_manage)
        if (loading) {
            val openRetry = PlaylistTask(this, 7)
            val retryTitle = context.getString(R.string.retry)
            val retryRow = RowItem(R.string.retry, retryTitle, null, R.drawable.ic_retry, null, false, openRetry, 84)
            show(manageTitle, loadedAt, arrayOf(retryRow), R.string.playlist_manage_failed)
            return
        }
        // Each known kind returns after showing its rows. Only null falls through to the
        // placeholder code after the when.
        when (kind) {
            null -> {}
            PlaylistAccess.OWNED -> {
                // Owned playlist
                val renameFn = OverlayCallback(sheet, this)
                val renameTitle = context.getString(R.string.playlist_rename)
                val renameRow = RowItem(R.string.playlist_rename, renameTitle, null, R.drawable.ic_edit, null, false, renameFn, 84)

                val deleteFn = PlaylistTask(this, 1)
                val deleteTitle = context.getString(R.string.playlist_delete)
                val deleteRow = RowItem(R.string.playlist_delete, deleteTitle, null, R.drawable.ic_remove, null, false, deleteFn, 84)

                show(manageTitle, loadedAt, arrayOf(renameRow, deleteRow), null)
                return
            }
            PlaylistAccess.SAVE -> {
                // Foreign playlist that can be saved
                val saveFn = PlaylistTask(this, 2)
                val saveTitle = context.getString(R.string.playlist_save_foreign)
                val saveRow = RowItem(R.string.playlist_save_foreign, saveTitle, null, R.drawable.ic_save, null, false, saveFn, 84)
                show(manageTitle, loadedAt, arrayOf(saveRow), null)
                return
            }
            // Saved and read-only playlists get no action rows, only an explanatory message.
            PlaylistAccess.SAVED -> {
                show(manageTitle, loadedAt, arrayOf(), R.string.playlist_saved_foreign)
                return
            }
            PlaylistAccess.READ_ONLY -> {
                show(manageTitle, loadedAt, arrayOf(), R.string.playlist_manage_read_only)
                return
            }
        }
        // Access not known yet: placeholder rows
        var skeletonRows: MutableList<RowItem> = ArrayList(2)
        // With end = 1 and a post-increment check, exactly two rows are made. i is 0 for the first
        // row and 0 != 1 continues. i is 1 for the second row and 1 != 1 stops.
        val end = 1
        var i = 0
        do {
            val row = RowItem(PlaceholderMenuItem(i), "", null, 0, null, false, null, 188)
            skeletonRows.add(row)
        } while (i++ != end)
        // Placeholder rows skip the show helper, so they never get the selected flag and carry no
        // focus position.
        sheet.show(manageTitle, skeletonRows, subtitle = page.playlist.title)
    }

    fun tryOpenPreview(open: (Any?) -> Any?, anchor: View, onClose: () -> Any?) {
        val id = playlistId
        // Stops when no id is known yet, after close, or while a preview is already open.
        if (id == null || closed || selected) {
            return
        }
        // Goes on only when the current account's id equals playlistId. A null current account
        // also stops here.
        if (repository.accountStore.current()?.id != id) {
            return
        }
        // selected is set before showMenu(null), so the redraw already marks every row; null
        // passes no focus position.
        selected = true
        showMenu(null)
        subscription = open(PreviewAction(this, id, onClose, anchor)) as CancelableJob
    }

    fun loadPlaylist() {
        val id = playlistId ?: return
        // Cancels any request still pending from an earlier call, then clears the failed state
        // before launching again.
        pendingRequest?.cancel()
        loading = false
        // The page playlist's id is passed to the task, while the callback captures this menu and
        // the playlistId read above.
        val username = node.page.playlist.id
        val callback = CallbackLambda(14, this, id)

        val user = repository.playlists
        val access = user::access
        val playlistIdentifier = user.tokenProvider()
        val task = PlaylistSyncTask(playlistIdentifier, true, username, user, access)
        // The executor returns a cancel flag, which is kept so the next call can cancel it.
        val flag = user.executor.launch(callback, task)
        pendingRequest = flag
    }

}
