/*
 * Builds and runs the detail page for one video: a header row and a grid of video cards, both
 * served by one adapter. inflateView wires the views and reads the column setting from the
 * appearance preferences. It also registers listeners and subscriptions and starts the first
 * details request. onReset cancels those same handles and detaches the adapter, so the two must
 * stay paired. Item lists go through applyItems, which drops hidden matches and keeps focus on a
 * card that is still listed. uiState and currentUserId decide which video and progress a play key
 * starts.
 */
package dev.prilaria.tv.browse

import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import dev.prilaria.tv.DispatchLambda2
import dev.prilaria.tv.R
import dev.prilaria.tv.content.Channel
import dev.prilaria.tv.content.ContentPair
import dev.prilaria.tv.content.FocusMode
import dev.prilaria.tv.content.ItemsState
import dev.prilaria.tv.content.PagingController
import dev.prilaria.tv.content.NetworkMonitor
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.content.CancelableJob
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.settings.GridColumns
import dev.prilaria.tv.shell.ShellPage
import dev.prilaria.tv.ui.FocusCaption

// Detail page of a single video: a header row followed by a grid of video cards.
class VideoDetailPage(
    val repository: YouTubeContentRepository,
    val video: Video,
    val actions: VideoActionMenus,
) : ShellPage() {

    lateinit var shellFrame: FocusCaption
    lateinit var grid: VideoGrid
    lateinit var backdrop: ImageView
    lateinit var backdropFrame: View
    /**
     * Starts as EmptySource and returns to it on every full reload; resolveVideo uses its item
     * only when it is LinkedContent.
     */
    var uiState: Source = EmptySource.INSTANCE
    /**
     * Read once, at construction; resolveVideo compares it with the account current at play time
     * to decide whether stored progress still applies.
     */
    val currentUserId: String? = repository.accountStore.current()?.id
    /**
     * Starts as the current account id and is handed to each details request made by loadDetails.
     */
    var selectedVideoId: String? = currentUserId
    val loadingRow = DetailHeaderAdapter(this)
    val cardsRow = VideoGridAdapter2(repository.coverCache)
    var currentItems: List<Video> = emptyList()
    /**
     * Matchers for dismissed cards; applyItems filters every incoming item list against all of
     * them.
     */
    val hiddenItems = ArrayList<VideoMatcher>()

    val ratingsObserver = PlayerSeekController(
        repository, video.id,
        DispatchLambda2(7, this),
        actions::observeRatings,
        GridCallbacks(this, 5),
    )
    /**
     * Handles kept so onReset can cancel what inflateView and loadDetails started; null means
     * nothing is pending.
     */
    var watchSubscription: dev.prilaria.tv.content.CancelableJob? = null
    var progressSubscription: Canceller? = null
    var libraryListener: Canceller? = null
    var footerShown = false
    var hasTrailer = false
    var lastDescription: String? = null
    var descriptionFetcher: ChannelSubscribeController? = null
    var menuOverlay: CommentState? = null
    var pendingDetails: CancelableJob? = null
    var pendingLoad: PagingController? = null
    var pendingSubscription: Canceller? = null
    /**
     * Cleared each time loadDetails starts a request.
     */
    var restoreFocusIndex: Int? = null

    /** The network's return count when details last failed with a network error. */
    var pendingFocusIndex: Int? = null

    /**
     * Prefers the play action button; otherwise it falls back to adapter position 1, the first
     * card, because position 0 is the header row.
     */
    override fun defaultFocus(): View? =
        grid.findViewById<View>(R.id.action_play) ?: grid.gridLayout.findViewByPosition(1)

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup): View {
        val deArrow = repository.deArrowService
        val root = inflater.inflate(R.layout.page_detail, container, false) as FrameLayout
        shellFrame = FocusCaption(root)
        grid = root.findViewById(R.id.grid)
        backdrop = root.findViewById(R.id.backdrop)
        backdropFrame = root.findViewById(R.id.backdrop_frame)

        bindBackdrop()
        val scrollListener = ScrollListener(0, this)
        // The listener list may still be null, so it is created before the scroll listener is
        // added.
        grid.addOnScrollListener(scrollListener)

        val appearance = root.context.getSharedPreferences("appearance", Context.MODE_PRIVATE)
        // A missing or unknown stored name falls back to GridColumns.AUTO instead of failing.
        val columnsName = appearance.getString("video_grid_columns", null)
        grid.setFixedColumns(
            (GridColumns.entries.firstOrNull { it.name == columnsName } ?: GridColumns.AUTO).columns,
        )
        // The header adapter comes before the card adapter, so a card's adapter position is its
        // list index plus one.
        grid.adapter = ConcatAdapter(ConcatAdapter.Config.Builder().setStableIdMode(ConcatAdapter.Config.StableIdMode.SHARED_STABLE_IDS).build(), loadingRow, cardsRow)
        grid.setFirstCard(1)
        grid.setCardCount(GridCallbacks(this, 0))
        grid.setHasFocusableFooter(GridCallbacks(this, 1))
        grid.onNetworkBack = ::retryAfterOutage

        val dismissRef: (Any?) -> Any? = { dismiss(it as VideoMatcher) }
        actions.bindMenuHandlers(cardsRow, false, dismissRef)
        cardsRow.loadMoreGate = GridCallbacks(this, 2)
        cardsRow.reloadGate = GridCallbacks(this, 3)
        // Each registration here has a matching cancel in onReset; adding one without cancelling
        // it there leaves the page referenced after reset.
        watchSubscription = actions.progress.observe(ToggleAction(this, 1))
        progressSubscription = repository.accountStore.addListener(GridCallbacks(this, 4)::invoke)
        val deArrowListener = ToggleAction(this, 2)
        deArrow.listeners.add(deArrowListener)
        libraryListener = Canceller(7, deArrow, deArrowListener)

        // getOrCreate may return null, in which case nothing is marked in flight.
        deArrow.maybeStartFetch(video.id)?.inFlight = true
        loadDetails(refreshOnly = false)
        repository.prefetch(video, FocusMode.DETAILS)
        updateDescription(video)
        return root
    }

    /**
     * Tears down what inflateView set up: subscriptions, pending requests, the description
     * fetcher, the menu overlay and the header glow animator, then detaches the adapter.
     */
    override fun onReset() {
        watchSubscription?.cancel()
        progressSubscription?.cancel()
        progressSubscription = null
        libraryListener?.cancel()
        pendingDetails?.cancel()
        pendingSubscription?.cancel()
        pendingLoad?.retry()
        pendingLoad = null
        ratingsObserver.cancelPending()
        descriptionFetcher?.release()
        // The overlay's popup is hidden only while it still shows this overlay's header; then its
        // update is closed and its paging controller, if any, gets retry.
        menuOverlay?.let {
            val host = it.overlays
            val source = it.callbacks
            if (source != null && host.isCurrentPanel(source.root)) host.dismiss()
            source?.canceller?.cancel()
            it.session?.paging?.retry()
        }
        loadingRow.bound?.let {
            it.glowAnimator?.cancel()
            it.glowAnimator = null
        }
        loadingRow.bound = null
        grid.adapter = null
    }

    override fun handleKey(event: KeyEvent): Boolean {
        // Keys other than media play and play/pause return false so the shell can handle them.
        val isPlayKey = event.keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || event.keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
        if (!isPlayKey) return false
        // Play and play/pause keys are consumed on every action, but playback starts only on the
        // first ACTION_DOWN. Key-ups and repeats from a held key (repeatCount 1, 2, …) are
        // ignored.
        if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) actions.play(resolveVideo(), false)
        return true
    }

    // When focus is inside the card list, return to the last focused card.
    override val focusTarget: View? get() {
        val focused = peekView()
        // Applies only when the focused view sits in a card from cardsRow, not in the header.
        if (focused != null && grid.findContainingViewHolder(focused)?.bindingAdapter === cardsRow) {
            val lastFocused = grid.lastFocused
            if (lastFocused != RecyclerView.NO_POSITION && cardsRow.items.size > 0) {
                // lastFocused is clamped to 1..size, so the header is never chosen. For example,
                // with 3 cards and lastFocused 7 the target is position 3, the last card.
                grid.gridLayout.findViewByPosition(lastFocused.coerceIn(1, cardsRow.items.size))?.let { return it }
            }
            val fallback = super.focusTarget
            if (fallback == null) grid.scrollToPosition(0)
            return fallback
        }
        return super.focusTarget
    }

    /** The caption that names the focused header icon. */
    val iconCaption: FocusCaption
        get() = shellFrame

    /** Starts the page's video at a position, as the chapter rows call it. */
    inner class Seeker {
        fun seekTo(video: Video, positionMs: Long) = actions.playVideoAt(video, positionMs)
    }

    val player = Seeker()

    // The names GridCallbacks uses for the members of this page.
    val feed: VideoGridAdapter2
        get() = cardsRow

    val pager: PagingController?
        get() = pendingLoad

    val binding: VideoDetailHolder?
        get() = loadingRow.bound

    val header: DetailHeaderAdapter
        get() = loadingRow

    var accountId: String?
        get() = selectedVideoId
        set(value) { selectedVideoId = value }

    val source: Source
        get() = uiState

    fun reload(refreshOnly: Boolean) = loadDetails(refreshOnly)

    /** The first card, below the header row. */
    fun firstCard(): View? = grid.gridLayout.findViewByPosition(1)

    /** Hides the related cards [matcher] matches (after "Not interested") and redraws the list. */
    fun dismiss(matcher: VideoMatcher) {
        hiddenItems.add(matcher)
        pendingLoad?.let { applyItems(it.state) }
    }

    /**
     * Run when the network comes back: details that failed with a network error are loaded again,
     * once the network has returned since that failure (pendingFocusIndex holds the count then).
     */
    fun retryAfterOutage() {
        val failedAt = pendingFocusIndex ?: return
        if (!grid.isShown || !NetworkMonitor.networkState.let { it.finished && failedAt < it.attempts }) return
        pendingFocusIndex = null
        loadDetails(refreshOnly = false)
    }

    fun loadDetails(refreshOnly: Boolean) {
        // An earlier pending request is cancelled before a new one replaces it in pendingDetails.
        pendingDetails?.cancel()
        // A refresh keeps the shown content; a full load clears uiState and sends LOADING_STATE to
        // the header.
        if (!refreshOnly) {
            uiState = EmptySource.INSTANCE
            loadingRow.notifyItemChanged(0, LOADING_STATE)
        }
        // Captured before the request so the callback receives the value current when the request
        // started.
        val requestedVideoId = selectedVideoId
        restoreFocusIndex = null
        pendingDetails = repository.requestDetails(video.id, DetailsCallback(1, this, requestedVideoId, refreshOnly)::invoke)
    }

    fun bindBackdrop() {
        // True only when a resolved entry exists for the video and its coverAtSec is non-null.
        hasTrailer = repository.deArrowService.findResolved(video.id)?.coverAtSec != null
        repository.coverCache.bindVideoCover(video, backdrop, true)
    }

    /** The related-videos pager's listener (ReferenceDispatcher kind 14). */
    fun showRelated(state: ItemsState) = applyItems(state)

    fun applyItems(state: ItemsState) {
        val oldItems = currentItems
        // When nothing is hidden, state.items is kept as the same instance, so the submit below
        // passes the original state.
        val filtered = if (hiddenItems.isEmpty()) {
            state.items as List<Video>
        } else {
            (state.items as List<Video>).filter { item -> hiddenItems.none { it.matches(item) } }
        }
        // The card index is the adapter position minus one for the header; the id is null when
        // nothing is focused or the position is unknown.
        var focusedId: String? = grid.focusedChild?.let { child ->
            grid.getChildAdapterPosition(child).takeIf { it != RecyclerView.NO_POSITION }?.let { cardsRow.idAt(it - 1) }
        }
        if (focusedId != null && filtered.none { it.id == focusedId }) {
            // The focused card was removed: move focus to the nearest card that is still listed.
            val oldIndex = oldItems.indexOfFirst { it.id == focusedId }
            val stillListed = { index: Int -> filtered.any { it.id == oldItems[index].id } }
            var neighbour: Int? = (oldIndex + 1 until oldItems.size).firstOrNull(stillListed)
                ?: (oldIndex - 1 downTo 0).firstOrNull(stillListed)
            if (neighbour != null) {
                val view = grid.gridLayout.findViewByPosition(neighbour + 1)
                // A neighbour whose view isn't laid out or refuses focus is dropped.
                if (view == null || !view.requestFocus()) neighbour = null
            }
            focusedId = neighbour?.let { oldItems[it].id }
            if (focusedId == null) {
                // Without a surviving neighbour, focus goes to defaultFocus; if that fails,
                // the grid scrolls to its top and the request is retried in a posted runnable.
                val view = defaultFocus()
                if (view == null || !view.requestFocus()) {
                    grid.scrollToPosition(0)
                    grid.post { defaultFocus()?.requestFocus() }
                }
            }
        }
        currentItems = filtered
        cardsRow.submit(if (state.items !== filtered) state.copy(items = filtered) else state, true, true)
        if (focusedId != null) {
            // Stores the kept card's new position, index plus one, so getFocusTarget returns to
            // it.
            grid.lastFocused = filtered.indexOfFirst { it.id == focusedId } + 1
        }
        val hasCards = cardsRow.itemCount != 0
        // The header gets FOOTER_STATE only when card presence flips, for example from none to
        // some after the first load.
        if (footerShown != hasCards) {
            footerShown = hasCards
            loadingRow.notifyItemChanged(0, FOOTER_STATE)
        }
    }

    fun resolveVideo(): Video {
        // Uses the loaded item when uiState is LinkedContent, otherwise the video the page was
        // opened with.
        val content = (uiState as? LinkedContent)?.item ?: video
        val currentId = repository.accountStore.current()?.id
        // If the signed-in account changed since the page was created, progress is reset to zero
        // before withProgress applies tracked progress.
        val currentContent = if (currentUserId != currentId) content.copy(progressSec = 0) else content
        return actions.progress.withProgress(currentContent)
    }

    fun updateDescription(v: Video) {
        // A blank channel id becomes null, so the old fetcher is released and no new one is made.
        val channelId = v.channelId.takeUnless { it.isBlank() }
        // Repeated calls for the same channel return early, keeping the current fetcher without
        // another refresh.
        if (lastDescription == channelId) return
        lastDescription = channelId
        descriptionFetcher?.release()
        val fetcher = channelId?.let { id ->
            ChannelSubscribeController(repository, actions, Channel(id, v.channel, null, false, false), ToggleAction(this, 0))
        }
        descriptionFetcher = fetcher
        fetcher?.refresh()
    }

    companion object {
        // Change payloads for the header row.
        @JvmField
        val LOADING_STATE = Any()

        @JvmField
        val ERROR_STATE = Any()

        @JvmField
        val FOOTER_STATE = Any()

        @JvmField
        val ACCOUNT_CHANGED = Any()

        @JvmField
        val REFRESH = Any()

        @JvmStatic
        fun onSignIn(fragment: VideoDetailPage, anchor: ContentPair, owner: View) {
            // Does nothing until details have loaded as LinkedContent. After that it passes the
            // anchor, a sign-in reference and an owner-bound action to ratingsObserver.
            if (fragment.uiState !is LinkedContent) return
            fragment.ratingsObserver.requestVideo(
                anchor,
                fragment.actions::signIn,
                ViewAttachAction(owner, 1),
            )
        }
    }
}
