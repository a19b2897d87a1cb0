/*
 * Builds the library screen, where six paged sections share one FeedController panel switched by a
 * TabFeedController, next to header controls for history, new playlists and the account.
 * inflateView wires everything in a fixed order: the panel and focus scope, then the header
 * controls with their click kinds, then the tabs, then the listener subscriptions, and last the
 * current account id before tabs.start(). An account store observer keeps userId, the header and
 * the uploads tab in step with sign-in changes. onReset cancels every stored subscription and
 * releases the tabs.
 */
package dev.prilaria.tv.library

import app.dispatch.j0_2
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import dev.prilaria.tv.ActionLambda
import dev.prilaria.tv.DispatchLambda2
import dev.prilaria.tv.R
import dev.prilaria.tv.account.AvatarBinder
import dev.prilaria.tv.browse.BrowseActions
import dev.prilaria.tv.browse.FeedController
import dev.prilaria.tv.browse.FeedState
import dev.prilaria.tv.browse.FocusCallback
import dev.prilaria.tv.browse.PlayVideoAction
import dev.prilaria.tv.browse.TabFeedController
import dev.prilaria.tv.browse.ThumbnailCardAdapter
import dev.prilaria.tv.browse.VideoGridAdapter
import dev.prilaria.tv.browse.overlays
import dev.prilaria.tv.content.Cancellable
import dev.prilaria.tv.content.ContentSource
import dev.prilaria.tv.content.ItemsState
import dev.prilaria.tv.content.Notification
import dev.prilaria.tv.content.LoadState2
import dev.prilaria.tv.content.PagingController
import dev.prilaria.tv.content.SectionPresence
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.focus.FocusEntry
import dev.prilaria.tv.focus.FocusScope
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.shell.ShellPage
import dev.prilaria.tv.ui.FocusCaption
import dev.prilaria.tv.ui.TabBar
import dev.prilaria.tv.browse.itemListeners
import dev.prilaria.tv.browse.loadingListeners
import dev.prilaria.tv.browse.errorListeners
import dev.prilaria.tv.browse.selectionListeners
import app.dispatch.q

/**
 * The library page: history, watch later, playlists, notifications, liked
 * videos and the account's own uploads as tabs over one shared panel, with
 * the account entry and the history and playlist controls beside them.
 */
class LibraryPage(
    source: YouTubeContentRepository,
    val actions: BrowseActions,
    /** Runs before history is deleted, with the video id, or null for the whole history. */
    private val beforeDelete: (String?) -> Unit,
    /** Runs after history was deleted, with the account id and the video id (null for all). */
    private val shell: (String?, String?) -> Unit,
) : ShellPage() {
    /**
     * Exposed as the general ContentSource. Code that needs the account store or image cache casts
     * it back to YouTubeContentRepository.
     */
    val source: ContentSource = source

    val watchLaterSection: FeedState = FeedState(
        adapter = VideoGridAdapter(source.coverCache),
        emptyTitle = R.string.library_watch_later_empty,
        emptyDescription = R.string.library_watch_later_empty_hint,
        pageLoader = source::watchLater,
    ).also {
        // Watch later cards may offer removal from the playlist, and clicks play through
        // PlayVideoAction using this section's pager.
        actions.bindMenuHandlers(it.adapter, mayRemoveFromPlaylist = true)
        it.adapter.onClickListener = PlayVideoAction(it.pager, true, actions)
    }
    val likedSection: FeedState = FeedState(
        adapter = VideoGridAdapter(source.coverCache).also(actions::bindVideoCards),
        emptyTitle = R.string.library_liked_empty,
        emptyDescription = R.string.library_liked_empty_hint,
        pageLoader = source::likedVideos,
    )
    val playlistsSection: FeedState = FeedState(
        adapter = ThumbnailCardAdapter(source.coverCache, 1).also(actions::bindPlaylistCards),
        emptyTitle = R.string.library_playlists_empty,
        emptyDescription = R.string.library_playlists_empty_hint,
        pageLoader = source::myPlaylists,
    )
    /**
     * Pages come from MenuActions kind 0, which drops a page that arrives for another account.
     */
    val historySection: FeedState = FeedState(
        adapter = VideoGridAdapter(source.coverCache),
        emptyTitle = R.string.library_history_empty,
        emptyDescription = R.string.library_history_empty_hint,
        pageLoader = MenuActions(this, 0),
    )
    val myVideosSection: FeedState = FeedState(
        adapter = VideoGridAdapter(source.coverCache).also(actions::bindVideoCards),
        emptyTitle = R.string.library_my_videos_empty,
        emptyDescription = R.string.library_my_videos_empty_hint,
        pageLoader = MenuActions(this, 1),
    )
    /**
     * The card adapter is created first so the listeners below are set on the same adapter the
     * FeedState holds.
     */
    val notificationsSection: FeedState = ThumbnailCardAdapter(source.coverCache, 2).let { cards ->
        FeedState(
            adapter = cards,
            emptyTitle = R.string.library_notifications_empty,
            emptyDescription = R.string.library_notifications_empty_hint,
            pageLoader = MenuActions(this, 2),
        ).also {
            // A click plays the notification's video; the menu key opens the card menu with the
            // notification's hide row (MenuActions kind 3), whose result drops the card; a focused
            // card prefetches its video.
            cards.onClickListener = { item, _ -> actions.playVideo((item as Notification).video, false) }
            cards.rowBinder = DispatchLambda2(2, cards)
            cards.metaBinder = ActionLambda(2, actions, MenuActions(this, 3))
            cards.onRetry = FocusCallback(actions, 2)
        }
    }
    /**
     * Grows through the selection listener and is emptied whenever actions reports loading.
     */
    val selectedItems: HashSet<Any> = HashSet()

    /** Notifications whose hide request is in flight, keyed (owner, video id): [selectedItems]. */
    val pendingKeys: HashSet<Any>
        get() = selectedItems

    /** The sections in tab order. */
    val sections: List<FeedState> = listOf(
        historySection,
        watchLaterSection,
        playlistsSection,
        notificationsSection,
        likedSection,
        myVideosSection,
    )

    /** The single content panel the tabs fill. */
    lateinit var panel: FeedController
    /**
     * This and the other lateinit views are set only in inflateView, and reading them earlier
     * throws.
     */
    lateinit var tabs: TabFeedController
    lateinit var tabBar: TabBar
    lateinit var myVideosPresence: SectionPresence
    private lateinit var account: View
    private lateinit var caption: FocusCaption
    private lateinit var accountAvatar: AvatarBinder
    private lateinit var createPlaylist: View
    private lateinit var manageHistory: View
    lateinit var historyManagement: HistoryManagement
    /**
     * Each of these holds a Cancellable that undoes one registration made in inflateView; onReset
     * cancels all of them.
     */
    private var itemsSubscription: Cancellable? = null
    private var loadingSubscription: Cancellable? = null
    private var errorSubscription: Cancellable? = null
    private var selectionSubscription: Cancellable? = null
    private var myVideosSubscription: Cancellable? = null
    private var accountSubscription: Cancellable? = null
    private var playlistsSubscription: Cancellable? = null

    /** The account the page was last read for, or null when signed out. */
    var userId: String? = null

    // The names the page's callbacks read (PanelRefresher, UploadsStateHandler, MenuActions kind 4):
    // the hub, the history feed a deletion edits, the Watch later feed and the deletion callback.
    val presenter: BrowseActions get() = actions
    val router: FeedState get() = historySection
    val selectionFeed: FeedState get() = historySection
    val mainFeed: FeedState get() = watchLaterSection
    val onSelectionChanged: (String?, String?) -> Unit get() = shell

    override fun inflateView(inflater: LayoutInflater, parent: ViewGroup): View =
        inflater.inflate(R.layout.page_library, parent, false).also { view ->
            val context = view.context
            val contentScope = view.findViewById<FocusScope>(R.id.content)
            // The custom entry, together with the fallback to panel.entry, sends focus entering
            // the content area to the panel.
            contentScope.entry = FocusEntry.CUSTOM
            panel = FeedController(view, null, 6)
            // A tab that needs an account offers sign-in on its retry button, as the account button does.
            panel.itemFilter = LibraryClickListener(this, 2)::onClick
            // The account header is refreshed every time the panel is shown.
            panel.onShown = { updateAccountHeader() }
            contentScope.fallback = panel::entry
            account = view.findViewById(R.id.account)
            val repository = source as YouTubeContentRepository
            accountAvatar = AvatarBinder(
                account.findViewById<ImageView>(R.id.avatar),
                repository.imageCache,
                24,
            )
            manageHistory = view.findViewById(R.id.manage_history)
            // Sheets are placed on the navigator's host as an OverlayHost. After a removal, the
            // history tab drops the video, or empties after a clear (MenuActions kind 4).
            historyManagement = HistoryManagement(
                source = source,
                overlays = navigator.overlays as OverlayHost,
                opener = manageHistory,
                onChange = beforeDelete,
                menuFactory = { accountId, videoId -> MenuActions(this, 4)(accountId, videoId) },
            )
            // Removing an entry through the history item menu only clears the pager; it does not
            // reload it.
            actions.bindMenuHandlers(
                historySection.adapter,
                mayRemoveFromPlaylist = false,
                onRemoved = { historySection.pager.clear() },
                menuItem = MenuActions(this, 5),
            )
            // The numbers are the kinds that LibraryClickListener switches on: 0 for history, 1
            // for a new playlist, 2 for the account.
            manageHistory.setOnClickListener(LibraryClickListener(this, 0))
            createPlaylist = view.findViewById(R.id.create_playlist)
            createPlaylist.setOnClickListener(LibraryClickListener(this, 1))
            val viewGroup = view as FrameLayout
            caption = FocusCaption(viewGroup)
            caption.register(
                createPlaylist,
                manageHistory,
                account,
            )
            account.setOnClickListener(LibraryClickListener(this, 2))
            // Fills the account caption and avatar before any account event arrives.
            updateAccountHeader()
            val tabLabels = listOf(
                R.string.library_history,
                R.string.library_watch_later,
                R.string.library_playlists,
                R.string.library_notifications,
                R.string.library_liked,
                R.string.library_my_videos,
            ).map(context::getString)
            tabBar = viewGroup.findViewById(R.id.tabs)
            tabs = TabFeedController(tabBar, panel, tabLabels, sections)
            // Every tab gets its own id so the focus links below can point at it.
            for (i in tabLabels.indices) {
                tabBar.tabAt(i).id = View.generateViewId()
            }
            // These horizontal links stay fixed. The links leading left from createPlaylist and
            // manageHistory are set in setMyVideosVisible, because they depend on which tabs are
            // visible.
            manageHistory.nextFocusRightId = account.id
            account.nextFocusLeftId = manageHistory.id
            createPlaylist.nextFocusRightId = manageHistory.id

            myVideosPresence = SectionPresence(j0_2(context, "my_videos"))
            // Each settled uploads page records and shows whether the account has uploads.
            myVideosSubscription = myVideosSection.pager.addListener(UploadsStateHandler(this, 1))

            // Each listener is paired with a Cancellable that removes the same lambda instance, so
            // onReset detaches exactly what was added here.
            val onItems = { refreshMyVideos() }
            actions.itemListeners.add(onItems)
            itemsSubscription = Cancellable { actions.itemListeners.remove(onItems) }
            val onLoading = { selectedItems.clear() }
            actions.loadingListeners.add(onLoading)
            loadingSubscription = Cancellable { actions.loadingListeners.remove(onLoading) }
            val onError = { updateAccountHeader() }
            actions.errorListeners.add(onError)
            errorSubscription = Cancellable { actions.errorListeners.remove(onError) }
            val onSelection = { item: Any -> selectedItems.add(item) }
            actions.selectionListeners.add(onSelection)
            selectionSubscription = Cancellable { actions.selectionListeners.remove(onSelection) }
            // A playlist saved, renamed or deleted on its page reloads the Playlists tab from its first page.
            val onPlaylists = { playlistsSection.pager.clear(); playlistsSection.pager.loadMore() }
            actions.playlistListeners.add(onPlaylists)
            playlistsSubscription = Cancellable { actions.playlistListeners.remove(onPlaylists) }

            // On any account change, the current id is read again and the header and uploads tab
            // are refreshed to match it.
            accountSubscription = repository.accountStore.addListener {
                userId = (source as YouTubeContentRepository).accountStore.current()?.id
                updateAccountHeader()
                refreshMyVideos()
            }
            // Read after subscribing and before tabs.start(), so the refreshMyVideos call below
            // sees the current account.
            userId = repository.accountStore.current()?.id
            tabs.start()
            refreshMyVideos()
        }

    override fun createFallbackView(): View = tabs.firstFocus()

    /**
     * The tab controller alone decides whether this page consumes Back.
     */
    override fun handlesBack(): Boolean = tabs.handleBack()

    override fun onReset() {
        itemsSubscription?.cancel()
        playlistsSubscription?.cancel()
        loadingSubscription?.cancel()
        errorSubscription?.cancel()
        selectionSubscription?.cancel()
        myVideosSubscription?.cancel()
        accountSubscription?.cancel()
        // The isInitialized check skips the sheet when inflateView never ran.
        if (::historyManagement.isInitialized) historyManagement.sheet?.dismiss()
        if (::accountAvatar.isInitialized) accountAvatar.clear()
        accountSubscription = null
        if (::tabs.isInitialized) tabs.release()
    }

    /** The header controls keep focus; otherwise the panel's last focused item. */
    override val focusTarget: View?
        get() = when (val view = peekView()) {
            account, createPlaylist, manageHistory -> view
            else -> panel.lastFocused() ?: super.focusTarget
        }

    /**
     * Shows the uploads tab only for an account recorded as having uploads,
     * and reloads that account's uploads.
     */
    fun refreshMyVideos() {
        val presence = myVideosPresence
        // The result is compared with true, so a missing record hides the tab just as false does.
        // The pager below still reloads for any signed-in id.
        setMyVideosVisible(userId != null && presence.store.q("uploads:$userId") == true)
        if (userId != null) {
            val pager = myVideosSection.pager
            pager.clear()
            // The endReached flag is reset along with clear, so the previous account's last
            // page or error cannot block loadMore.
            pager.endReached = false
            pager.loadMore()
        } else {
            // When signed out, the list is emptied and nothing is loaded.
            myVideosSection.pager.clear()
        }
    }

    /** Shows the signed-in account's name and avatar, or the sign-in prompt. */
    fun updateAccountHeader() {
        val current = (source as YouTubeContentRepository).accountStore.current()
        caption.setDescription(
            account,
            if (current != null) current.name else account.context.getString(R.string.sign_in),
        )
        accountAvatar.bind(current)
    }

    /**
     * Shows or hides the uploads tab and rewires the header controls'
     * visibility and focus to match.
     */
    fun setMyVideosVisible(visible: Boolean) {
        val index = sections.indexOf(myVideosSection)
        val bar = tabs.tabBar
        val tab = bar.tabAt(index)
        // The tab is left alone when it is already in the requested state, but the header wiring
        // below runs on every call.
        if ((tab.visibility == View.VISIBLE) != visible) {
            // Hiding the selected tab moves the selection first. For example, with uploads at
            // index 5 selected, liked at 4 is picked if visible, or else the nearest visible
            // earlier tab.
            if (!visible && tabs.selectedIndex == index) {
                // Move the selection to the nearest visible tab, earlier ones first.
                val target = (index - 1 downTo 0).firstOrNull { bar.tabAt(it).visibility == View.VISIBLE }
                    ?: (index + 1 until tabs.labels.size).first { bar.tabAt(it).visibility == View.VISIBLE }
                val tabPanel = tabs.panel
                // Focus follows to the new tab only if it was on the hidden tab or inside the
                // panel.
                val hadFocus = tab.isFocused || tabPanel.grid.hasFocus() || tabPanel.header.hasFocus()
                tabs.selectTab(target)
                if (hadFocus) bar.tabAt(target).requestFocus()
            }
            tab.visibility = if (visible) View.VISIBLE else View.GONE
        }
        val signedIn = (source as YouTubeContentRepository).accountStore.current() != null
        // checkNotNull throws if every tab is hidden.
        val firstVisible = checkNotNull(tabs.labels.indices.map(tabBar::tabAt).firstOrNull { it.visibility == View.VISIBLE })
        createPlaylist.visibility = if (signedIn) View.VISIBLE else View.GONE
        // When signed out, createPlaylist is gone, so moving right from the tabs lands on
        // manageHistory, and manageHistory's left link skips back to the first visible tab.
        tabBar.rightTarget = if (signedIn) createPlaylist else manageHistory
        createPlaylist.nextFocusLeftId = firstVisible.id
        manageHistory.nextFocusLeftId = if (signedIn) createPlaylist.id else firstVisible.id
    }
}

/**
 * Empties the pager and rewinds it to its first page, dropping a request in flight; the next
 * loadMore asks for that page again.
 */
internal fun PagingController.clear() {
    cancelPending()
    continuationToken = null
    endReached = false
    pageCount = 0
    seenKeys.clear()
    publish(ItemsState(emptyList(), LoadState2.MORE, null))
}
