/*
 * Names that the browse files, and callers elsewhere, use for classes of this package that stand
 * under another name. Each alias points at the class that holds the behaviour.
 */
package dev.prilaria.tv.browse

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
