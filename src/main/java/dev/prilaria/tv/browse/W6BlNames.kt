package dev.prilaria.tv.browse

import android.graphics.drawable.Drawable
import android.widget.ImageView
import dev.prilaria.tv.content.CancelableJob
import dev.prilaria.tv.content.Comment
import dev.prilaria.tv.content.PlaylistAccess

/** TaskDispatcher kind 7's check before reloading: the rating holder plays nothing, so never live. */
val PlayerSeekController.isPlayingLive: Boolean get() = false

/** TaskDispatcher kind 7's reload: re-reads the rating against the account signed in now. */
fun PlayerSeekController.reloadVideo() = load()

/** BranchLambda kind 8's name for the grid's row-focus listener (the channel tabs' PairHandler). */
var FeedGridController.keyHandler: RowFocusListener?
    get() = listener
    set(value) { listener = value }

/** BranchLambda kind 13: drops the cards that matched the removed video or channel from [feed]. */
fun FeedGridController.updateMatches(feed: BrowseFeed, ids: Set<String>) = applySelection(feed, ids)

/** BranchLambda kind 8's name for binding a playlist tab's cards. */
fun BrowsePresenter.bindPlaylists(adapter: VideoGridAdapter) = bindPlaylistCards(adapter)

/** BranchLambda kind 9's names for a comment holder's animated picture load (see loadPicture). */
var CommentViewHolder.thumbnailRequest: CancelableJob?
    get() = pendingLoad
    set(value) { pendingLoad = value }
val CommentViewHolder.boundItem: Comment? get() = item
var CommentViewHolder.loadedDrawable: Drawable?
    get() = pictureDrawable
    set(value) { pictureDrawable = value }
val CommentViewHolder.thumbnailView: ImageView get() = pictureView

/** BranchLambda kinds 14 and 15's names for the playlist menu: its playlist, access kind, failed flag and redraw. */
val PlaylistMenu.videoId: String? get() = playlistId
var PlaylistMenu.info: PlaylistAccess?
    get() = kind
    set(value) { kind = value }
var PlaylistMenu.infoFailed: Boolean
    get() = loading
    set(value) { loading = value }
fun PlaylistMenu.render(focus: Int?) = showMenu(focus)

/*
 * BranchLambda kind 16 (nothing builds it) reads a details load on the rating holder: its request is
 * the pending flag, it keeps no fallback, and it has no channel to open for the loaded details.
 */
var PlayerSeekController.pendingRequest: Any?
    get() = if (pending) this else null
    set(value) { pending = value != null }
var PlayerSeekController.onFailure: (() -> Any?)?
    get() = null
    set(@Suppress("UNUSED_PARAMETER") value) {}
@Suppress("UNUSED_PARAMETER")
fun PlayerSeekController.openOwner(channelId: String) = Unit

/** BranchLambda kind 21's confirm options: the presenter itself, whose confirmation names no channel. */
fun BrowsePresenter.options(): BrowsePresenter = this
val BrowsePresenter.confirmStyle: String? get() = null
