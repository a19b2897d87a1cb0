/*
 * Names that the browse files, and callers elsewhere, use for classes and members of this package
 * that stand under another name. Each alias points at the class that holds the behaviour, each
 * other name at the member that does that work.
 */
package dev.prilaria.tv.browse

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import app.dispatch.ComponentHolder
import dev.prilaria.tv.R
import dev.prilaria.tv.content.CancelableJob
import dev.prilaria.tv.content.Comment
import dev.prilaria.tv.content.ContentPair
import dev.prilaria.tv.content.PagingController
import dev.prilaria.tv.content.PlaylistAccess
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.player.MenuBuilder
import dev.prilaria.tv.player.PlayOrder
import dev.prilaria.tv.player.PlayerActionHandler
import java.util.WeakHashMap

/** The shared card-menu and actions hub. */
typealias VideoActionMenus = BrowsePresenter
typealias VideoActions = BrowsePresenter
typealias BrowseActions = BrowsePresenter

typealias BrowseDialogs = OverlayPresenter
typealias FeedbackAction = ItemAction

/** The abstract feed adapter every grid binds. */
typealias VideoGridAdapter = FeedAdapter
typealias BaseAdapter = FeedAdapter
typealias VideoCardAdapter = FeedAdapter
typealias ControlsMode = FeedAdapter

/** The plain video grid adapter, as callers that build one name it. */
fun VideoGridAdapter(thumbnails: dev.prilaria.tv.content.youtube.ImageLoader): VideoGridAdapter2 =
    VideoGridAdapter2(thumbnails)

typealias CardAdapter = VideoGridAdapter2
typealias PlayableGridAdapter = VideoGridAdapter2

typealias BaseCardHolder = BaseViewHolder<Any?>
typealias SelectedItem = SelectableItem
typealias LoadMoreItem = SelectableItem
typealias LinkedContent = LoadedDetails
typealias DetailsState = Source
typealias BrowseView = VideoDetailPage
typealias FeedState = BrowseFeed
typealias SubscriptionState = AuthState
typealias DataEvent = AuthState
typealias TabPageLoader = ContentLoader
typealias SheetFocusPicker = ViewOrScrollSupplier
typealias FeedGate = ScrollAction
typealias PlaylistClickListener = ClickActionListener
typealias PlaylistStateListener = PlaylistOrderer
typealias ChannelPageCallback = BrowseCallback
typealias AccountKey = PlaylistPageCallback
typealias PlaylistViewCallback = PlaylistFieldUpdater
typealias CommentState = VideoListPager
typealias TimestampedText = Cue
typealias FeedListener = RowFocusListener
typealias ScrollingList = CommentSheet
typealias BrowseCardFocus = CardFocusController
typealias ActionDispatcher2 = BrowseTask2
typealias FetchTask = BrowseTask2
/** A page of a continued video list (comments), as the comments pager hands it on. */
typealias VideoListPage = dev.prilaria.tv.content.ItemPage
typealias NoopTask = NoopCanceller
typealias MenuItemClickListener = DispatchingClickListener
typealias BinderToken = SpanItem
typealias ChannelCardMapper = ItemIdProperty
typealias ToggleAction = BrowseActionHandler
typealias SubtitleTrackAdapter = BrowseActionHandler
typealias TimestampTarget = BrowseActionHandler
typealias DescriptionClickListener = DispatchingClickListener
typealias FeedRecyclerAdapter = FeedAdapter
typealias FeedController = FeedGridController
typealias ManagementSheetCallback = OverlayCallback
typealias BrowseFocusListener = FocusChangeListener
/** The comment rows' image binder: sets the avatar (kind 0) or picture and says whether it was shown. */
typealias FadeInCallback = PosterBinder

/** The key of a timestamp's row in the timestamps sheet. */
val Cue.target: Long
    get() = positionMs

/** The merged video of loaded details, as the detail page names it. */
val LoadedDetails.item: dev.prilaria.tv.content.Video
    get() = info

/** The card's meta line and watch badge, as the player's up-next card binds them. */
fun bindCardMeta(meta: android.widget.TextView, badge: android.widget.TextView, video: dev.prilaria.tv.content.Video, withChannel: Boolean, z1: Boolean) =
    OverlayPresenter.bindVideoMeta(meta, badge, video, withChannel, z1)

/** A feed grid step run later: kind 2 is the retry button's plain retry. */
class FeedAction(val controller: FeedGridController, val kind: Int) : () -> Any? {
    override fun invoke(): Any? = if (kind == 2) controller.execute() else Unit
}

/** Second and minute labels for the player's position, as the controls name them. */
object Durations {
    fun format(seconds: Int): String = OverlayPresenter.formatDuration(seconds)
}

/** The comment sheet's binding: its loader slot and the sheet it is bound to. */
class ShelfBinder {
    var loaderSlot: slot.Slot? = null
    var boundSheet: CommentSheet? = null
}

// Names that ActionDispatcher uses for browse members that do the same work.
/** The grid's focus snapshot: the view that restores focus (cases 8, 13, 14, 18, 23). */
fun FeedGridController.snapshot(): View? = findRestoreFocusView()

/** Moves focus back to the remembered card (case 12). */
fun FeedGridController.applyPendingRestore() { findRestoreFocusView()?.requestFocus() }

fun PlaylistOptions.close() = release()

fun SubscriptionsPage.loadMore() = panel.loadMore()

fun SubscriptionsPage.retry() = refreshFeed()

/** Tells the rating listeners that a video's rating went from one state to another. */
fun BrowsePresenter.onStatusChanged(videoId: String, from: dev.prilaria.tv.content.ContentPair, to: dev.prilaria.tv.content.ContentPair) = notifyVideoMoved(videoId, from, to)

/** Clearing the awaiting flag drops the pending network-return index (case 19). */
fun VideoDetailPage.setAwaitingFocus(awaiting: Boolean) {
    if (!awaiting) pendingFocusIndex = null
}

/** BranchLambda's name for the span's icon. */
var ThumbnailSpan.bitmap: Bitmap?
    get() = icon
    set(value) { icon = value }

/** BranchLambda's name for the page stack that holds the overlay host. */
fun BrowsePresenter.overlays(): ComponentHolder = hostProvider() as ComponentHolder

/* Names DispatchLambda2 gives to browse classes. */
/** DispatchLambda2's name for the job that cancels nothing (a lookup answered at once). */
typealias ControlsOverlay = NoopCanceller

/** DispatchLambda2's name for the job that drops one callback from a lookup's waiting list (kinds 5, 6). */
typealias RemoveListenerJob = Canceller

/* Names the root callbacks (ActionLambda2, DispatchLambda2) call on browse classes, joined to their existing members. */
// DispatchLambda2 kind 6 (a channel was subscribed or unsubscribed somewhere): the pending lookup,
// the subscribed flag, a toggle in flight (whose own result redraws), and the redraw.
var ChannelSubscribeController.pendingJob: CancelableJob?
    get() = pendingRequest
    set(value) { pendingRequest = value }
var ChannelSubscribeController.allowDelay: Boolean?
    get() = subscribed
    set(value) { subscribed = value }
val ChannelSubscribeController.paused: Boolean get() = refreshing
fun ChannelSubscribeController.render(state: SubscriptionState) = updateState(state)
fun ChannelSubscribeController.currentState(): SubscriptionState = subscriptionState()

// DispatchLambda2 kind 7 (the detail page's ratings observer): a status move of the page's video
// goes to the action menus.
val VideoDetailPage.listener: VideoActionMenus get() = actions
val VideoDetailPage.section: Video get() = video
fun BrowsePresenter.onMove(videoId: String, from: ContentPair, to: ContentPair) = notifyVideoMoved(videoId, from, to)

// ActionLambda2 kind 3 and DispatchLambda2 kind 4 (a channel page's feed): the channel id the tabs
// load for, the page as the loader of those tabs (BranchLambda kind 8 builds the feeds), the feed
// on screen, the header refresh once the id is known, and the shared channel lookups.
val ChannelPage.handle: String get() = channelId
val ChannelPage.loader: ChannelPage get() = this
val ChannelPage.feedLoader: ChannelPage get() = this
fun ChannelPage.load(channelId: String, done: (Any?) -> Any?): CancelableJob = repository.loadChannel(channelId) { done(it) }
val ChannelPage.feedState: BrowseFeed get() = panel.currentFeed as BrowseFeed
fun ChannelPage.refresh() = updateFocusable()
val ChannelPage.cache: ChannelLookups get() = ChannelLookups.of(repository)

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

/* Names other areas build browse classes by, joined to the class that does the work. */
/** The save-to-playlist membership result (DispatchedAction kind 12): DetailsCallback kind 0. */
typealias ContentInfo = DetailsCallback

/*
 * Names the root callbacks (ActionDispatcher, DispatchedAction) call on browse's classes, each
 * joined to the member that does that work.
 */
/** The highlights sheet is offered only while the video can be seeked. */
fun SeekController.isEnabled(): Boolean = canSeek()

/** The channel page's focus target when it has no tabs: the grid's. */
@Suppress("UNUSED_PARAMETER")
fun ChannelPage.findFocusableAlternative(except: View?): View? = panel.findFocusTarget()

/** The first focus that enters the channel page activates it. */
fun ChannelPage.onInitialFocus(view: View?) = onViewFocused(view)

/** The state set of a focused view, and its application to the view's background. */
val ChannelAboutController.Companion.FOCUSED_STATE: IntArray
    get() = intArrayOf(android.R.attr.state_focused)

@Suppress("UnusedReceiverParameter")
fun ChannelAboutController.applyState(view: View, state: IntArray) {
    view.background?.state = state
}

/** The subscriptions page's content source and the grid of its feed panel, once the page is built. */
val SubscriptionsPage.repository: Any
    get() = source
val SubscriptionsPage.grid: VideoGrid?
    get() = if (peekView() == null) null else panel.grid

/** Shows or hides the feed panel's loading skeleton; hiding it leaves the rest of the panel as it is. */
fun SubscriptionsPage.setLoading(loading: Boolean) {
    if (loading) {
        panel.showLoading(true)
    } else {
        panel.loadingView.stopShimmer()
        panel.loadingView.visibility = View.GONE
    }
}

/** An account change reloads the feed and goes back to the all-channels header (as SwitchTask 13). */
fun SubscriptionsPage.reload() = refreshFeed()
fun SubscriptionsPage.refreshHeader() = selectChannel(null)

/*
 * A feed's per-account state, in the order FeedGridController.resetFeedState drops it: the saved
 * scroll state, the focused card's id and the selected position; and its pager.
 */
var BrowseFeed.continuationToken: android.os.Parcelable?
    get() = savedState
    set(value) {
        savedState = value
    }
var BrowseFeed.pendingItems: String?
    get() = label
    set(value) {
        label = value
    }
var BrowseFeed.restorePosition: Int
    get() = selected
    set(value) {
        selected = value
    }
val BrowseFeed.loader: PagingController
    get() = pager

/** The feed the panel shows. */
val FeedGridController.current: BrowseFeed?
    get() = currentFeed

/** The grid's remembered column and focused position, as resetFeedState clears them. */
var VideoGrid.pendingSelection: Int?
    get() = pendingColumn
    set(value) {
        pendingColumn = value
    }
var VideoGrid.selectedIndex: Int
    get() = lastFocused
    set(value) {
        lastFocused = value
    }

fun VideoGrid.clearSelection() {
    stopScroll()
    scrollToPosition(0)
}

fun VideoGrid.requestRelayout() = requestLayout()

/** Focus onto the selected tab. */
fun TabFeedController.focusCurrent() = currentTab().requestFocus()

/*
 * Back in the comments sheet (ActionDispatcher kind 10): the sheet the pager feeds, and the reply
 * thread open in it. Leaving the thread shows the video's comments again, focused on the thread's
 * comment at the saved scroll position; with no thread open the sheet stops listening, as it closes.
 */
val VideoListPager.target: CommentSheet?
    get() = callbacks
var VideoListPager.pendingResult: comments.CandidateLookup?
    get() = session
    set(value) {
        session = value
    }
val comments.CandidateLookup.pager: PagingController?
    get() = paging

fun CommentSheet.submit(focusedToken: String?, cursor: android.os.Parcelable?) = load(focusedToken, cursor)

fun CommentSheet.onNoResult() {
    canceller?.cancel()
}

/*
 * The play-order sheet under DispatchedAction's names (kinds 10 and 11, the sheet's retry and its
 * wait for the list before a reordered play): the order waiting to be played, the list listener it
 * waits with, whether the sheet asked for a load, its loading note and the pick itself.
 */
var PlaylistOptions.order: PlayOrder?
    get() = pendingOrder
    set(value) {
        pendingOrder = value
    }
var PlaylistOptions.subscription: Canceller?
    get() = pendingJob
    set(value) {
        pendingJob = value
    }
var PlaylistOptions.loaded: Boolean
    get() = loadRequested
    set(value) {
        loadRequested = value
    }

fun PlaylistOptions.showCount(count: Int) {
    val context = opener.context
    optionsSheet.setContent(
        context.getString(R.string.playlist_play_options), emptyList(),
        note = context.getString(R.string.playlist_order_loading, count),
    )
}

fun PlaylistOptions.bind(order: PlayOrder) = selectOrder(order)

/* Names the library page and its callbacks read on the browse hub, feeds and grid. */
/** Run each time the hub cancels its pending actions. */
val BrowsePresenter.loadingListeners: LinkedHashSet<() -> Unit> get() = disposeActions

// Registrations the hub keeps for a page; nothing in the hub reports item changes, errors or selections to them yet.
private val itemSets = WeakHashMap<BrowsePresenter, MutableSet<() -> Unit>>()
private val errorSets = WeakHashMap<BrowsePresenter, MutableSet<() -> Unit>>()
private val selectionSets = WeakHashMap<BrowsePresenter, MutableSet<(Any) -> Any?>>()

val BrowsePresenter.itemListeners: MutableSet<() -> Unit>
    get() = synchronized(itemSets) { itemSets.getOrPut(this) { LinkedHashSet() } }

val BrowsePresenter.errorListeners: MutableSet<() -> Unit>
    get() = synchronized(errorSets) { errorSets.getOrPut(this) { LinkedHashSet() } }

val BrowsePresenter.selectionListeners: MutableSet<(Any) -> Any?>
    get() = synchronized(selectionSets) { selectionSets.getOrPut(this) { LinkedHashSet() } }

/** Posts [after] to the main thread, so it runs once the current work is done. */
fun BrowsePresenter.runAfter(after: () -> Unit) {
    Handler(Looper.getMainLooper()).post(after)
}

/** Nothing in the hub keeps state to refresh; kept for the library's refresh callback. */
@Suppress("UNUSED_PARAMETER")
fun BrowsePresenter.Companion.refresh(presenter: BrowsePresenter) = Unit

/** Draws [feed] from its pager's current state. */
fun FeedGridController.renderFeed(feed: BrowseFeed) = renderFeed(feed, feed.pager.state)

/** The watch positions the home page follows. */
val BrowsePresenter.progressStore: state.WatchState get() = progress

/** The subscription's current state, transient LOADING and UPDATING included. */
val ChannelSubscribeController.status: SubscriptionState get() = state

/**
 * One page of the list: [continuation]'s group, or [loader]'s groups for the first page, each item
 * through [mapper], kept for [scope]; [synchronous] picks the blocking continuation call.
 */
@Suppress("UNCHECKED_CAST")
fun VideoListPager.fetch(continuation: String?, mapper: (Any?) -> Any?, scope: String?, synchronous: Boolean, loader: () -> Any?) =
    repository.mediaRepository.pagerFactory.loadGroupFromSession(continuation, mapper, scope, synchronous, loader)

/*
 * The player's names on browse classes: the more menu's rating row and the removal of a watched
 * video from Watch later.
 */
/**
 * The more menu's rating row: BrowseTask's rating branch (condition, rater, sign-in handler,
 * anchor); the sign-in step is the menus' PlayerActionHandler kind 1.
 */
fun RatingMenuAction(canRate: () -> Any?, rater: PlayerSeekController, menus: MenuBuilder, anchor: View, kind: Int) =
    BrowseTask(canRate, rater, PlayerActionHandler(menus, 1), anchor, kind)

/**
 * Removes [videoId] from [owner]'s Watch later (addToWatchLater edits that playlist and reports
 * a failed removal); [onFailure] or [onSuccess] follows the result.
 */
fun BrowsePresenter.removeFromPlaylist(owner: String, videoId: String, anchor: View, onFailure: (Any?) -> Any?, onSuccess: (Any?) -> Any?) =
    addToWatchLater(owner, videoId, anchor, { onFailure(videoId) }, { onSuccess(videoId) })
