/*
 * The search results page (SearchPage2, also called SearchResultsPage). Builds the search results screen around one FeedGridController that shows whichever feed is
 * current. Without a channel, three feeds (videos, channels, playlists) go to a TabFeedController,
 * and each loads through a SearchAction whose kind matches its position. With a channel, only the
 * video feed is bound, and the tabs and filter are hidden. inflateView must run before the focus,
 * reset and filter methods, because they read the lateinit views it assigns. focusEnabled and
 * queryBox.isFocusable are always set together, so the fallback view and the focus system agree on
 * whether the query box can take focus.
 */
package dev.prilaria.tv.search

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import dev.prilaria.tv.R
import dev.prilaria.tv.browse.ActionDispatcher
import dev.prilaria.tv.browse.BrowseFeed
import dev.prilaria.tv.browse.FeedGridController
import dev.prilaria.tv.browse.FocusCallback
import dev.prilaria.tv.browse.RowFocusListener
import dev.prilaria.tv.browse.TabFeedController
import dev.prilaria.tv.browse.ThumbnailCardAdapter
import dev.prilaria.tv.browse.VideoActionMenus
import dev.prilaria.tv.browse.VideoGridAdapter2
import dev.prilaria.tv.content.Channel
import dev.prilaria.tv.content.LoadState
import dev.prilaria.tv.content.SearchFilter
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.focus.FocusEntry
import dev.prilaria.tv.focus.FocusScope
import dev.prilaria.tv.shell.ShellPage
import dev.prilaria.tv.ui.FadeInterpolator
import dev.prilaria.tv.ui.FocusCaption
import dev.prilaria.tv.ui.ScaleFocusListener
import dev.prilaria.tv.ui.TabBar

/**
 * Search results for one query: a tab each for videos, channels and playlists, or, when scoped to a
 * [channel], a single grid of that channel's matching videos without tabs.
 */
class SearchPage2(
    @JvmField val source: LoadState,
    @JvmField val query: String,
    @JvmField val actions: VideoActionMenus,
    @JvmField val channel: Channel?
) : ShellPage(), RowFocusListener {

    /**
     * A channel-scoped page has no tabFeed, so null is not true and back is never handled here.
     */
    override fun handlesBack(): Boolean = tabFeed?.handleBack() == true

    override fun onUnfocused() {
        focusEnabled = false
        queryBox.isFocusable = false
        parkFocus()
    }

    override fun onViewFocused(view: View?) {
        // A view is pulled into focus only while the page was marked unfocused and the view does
        // not already hold focus.
        if (!focusEnabled && view != null && !view.isFocused) view.requestFocus()
        // With no view given, the query box is published as the focused view.
        publishFocus(view ?: queryBox)
        focusEnabled = true
        queryBox.isFocusable = true
    }

    /** Where focus lands: the tabs, else the grid, else the query box while it may take focus. */
    override fun createFallbackView(): View? {
        // When tabs exist, their target is returned even if it is null, so the grid and query box
        // are never tried.
        tabFeed?.let { return it.focusTarget }
        return panel.findFocusTarget() ?: queryBox.takeIf { focusEnabled }
    }

    /** Video results, shown in the first tab or as the channel-scoped grid. */
    val feed = BrowseFeed(
        VideoGridAdapter2((source as YouTubeContentRepository).coverCache).also(actions::bindVideoCard),
        R.string.search_empty,
        R.string.search_empty_hint,
        SearchAction(this, 0)
    )

    /** Grid the current feed is shown in. */
    lateinit var panel: FeedGridController

    /** The per-tab feeds; null when scoped to a channel. */
    var tabFeed: TabFeedController? = null

    /**
     * Hidden in channel scope, where it also gets no click listener.
     */
    lateinit var filterButton: View

    /** Shows the query; clicking it closes the page. */
    lateinit var queryBox: View

    /**
     * Holds the filter button's description, which updateFilterButton rewrites on every filter
     * change.
     */
    lateinit var caption: FocusCaption

    /** Whether the query box may take focus. */
    var focusEnabled = true

    /** Filter for video results; channel-scoped search does not use it. */
    var filter: SearchFilter = SearchFilter.DEFAULT

    override fun inflateView(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): View = inflater.inflate(
        R.layout.page_search_results,
        parent,
        false
    ).apply {

        val context = context

        queryBox = findViewById<View>(R.id.query_box)!!.apply {
            FadeInterpolator.prime(this)
            onFocusChangeListener = ScaleFocusListener(
                onFocusChangeListener,
                1.015f
            )
        }

        findViewById<TextView>(R.id.query).text = query

        // Kind 0 pops this page off the navigator.
        queryBox.setOnClickListener(SearchClickListener(this@SearchPage2, 0))

        // Right from the query box stays on it.
        queryBox.nextFocusRightId = queryBox.id

        val content = findViewById<FocusScope>(R.id.content)
        // Focus entering the content scope is sent to the grid's entry view.
        content.entry = FocusEntry.CUSTOM

        panel = FeedGridController(
            this,
            this@SearchPage2,
            4
        ).also { content.fallback = it::entry }

        val tabs = findViewById<TabBar>(R.id.tabs)
        filterButton = findViewById(R.id.filter)
        // The cast throws if the layout root is not a FrameLayout.
        caption = FocusCaption(this as FrameLayout).also { it.register(filterButton) }

        val title = channel
        if (title == null) {

            // Kept in the same order as feeds below, which also matches SearchAction kinds 0, 1
            // and 2.
            val names = listOf(
                R.string.search_videos,
                R.string.search_channels,
                R.string.search_playlists
            ).map {
                context.getString(it)
            }

            val repo = source as YouTubeContentRepository

            // The first tab reuses feed, so the video feed is the same object with or without
            // tabs.
            val feeds = listOf(
                feed,

                BrowseFeed(
                    ThumbnailCardAdapter(repo.coverCache, 0).also {
                        it.onSelect = ActionDispatcher(actions, 2)
                        it.onSubscribe = actions::showChannelSubscription
                        it.onMenu = FocusCallback(actions, 1)
                    },
                    R.string.search_empty,
                    R.string.search_empty_hint,
                    SearchAction(this@SearchPage2, 1)
                ),

                BrowseFeed(
                    ThumbnailCardAdapter(repo.coverCache, 1).also(actions::bindSectionHandler),
                    R.string.search_empty,
                    R.string.search_empty_hint,
                    SearchAction(this@SearchPage2, 2)
                )
            )

            val controller = TabFeedController(tabs, panel, names, feeds)
            tabFeed = controller

            filterButton.setOnClickListener(SearchClickListener(this@SearchPage2, 1))

            // Together with the filter button's left target below, this makes left and right move
            // between the last tab and the filter button.
            tabs.rightTarget = filterButton

            // Left from the filter button goes to the last tab.
            filterButton.nextFocusLeftId = tabs.tabAt(names.lastIndex).also { it.id = View.generateViewId() }.id

            // Runs before the first tab is selected, so the button already shows the current
            // filter, which starts as DEFAULT.
            updateFilterButton()
            controller.selectFirstTab()
            // Leaves only the lambda: apply still returns the inflated view, and the channel-scope
            // setup below is skipped.
            return@apply
        }

        // Scoped to a channel: no tabs or filter, a caption naming the channel instead.
        tabs.visibility = View.GONE
        filterButton.visibility = View.GONE
        findViewById<TextView>(R.id.search_scope).apply {
            text = context.getString(R.string.search_channel_results, title.name)
            visibility = View.VISIBLE
        }

        // In channel scope the query box starts unfocusable until onViewFocused enables it again.
        focusEnabled = false
        queryBox.isFocusable = false
        // Once the feed has loaded, focus is parked.
        panel.onFeedLoaded = { parkFocus() }
        panel.bindFeed(feed)
    }

    /**
     * With tabs, every tab's feed is refreshed. Scoped pages have only the video feed, which is
     * released.
     */
    override fun onReset() {
        tabFeed?.let {
            it.refreshFeeds()
            return
        }
        feed.release()
    }

    /** Keeps focus on the filter button while it holds it and is shown, else restores it in the grid. */
    override val focusTarget: View? get() {
        // The identity check ensures focus stays on the filter button only when it is the peeked
        // view and it is on screen.
        if (peekView() === filterButton && filterButton.isShown) return filterButton
        return panel.findRestoreFocusView() ?: super.focusTarget
    }

    /**
     * Only stores the filter and restyles the button; this method does not reload any results.
     */
    fun applyFilter(filter: SearchFilter) {
        this.filter = filter
        updateFilterButton()
    }

    /** Restyles the filter button after a filter change: highlight, active count and description. */
    fun updateFilterButton() {

        val context = filterButton.context
        // Any filter that differs from DEFAULT counts as active, even if countActive returns zero.
        val active = filter != SearchFilter.DEFAULT

        filterButton.setBackgroundResource(
            if (active) R.drawable.bg_button_primary else R.drawable.bg_button
        )
        FadeInterpolator.prime(filterButton)

        val tint = context.getColorStateList(R.color.tint_button)

        filterButton.findViewById<TextView>(R.id.filter_label).apply {
            // The count is set even when hidden, so the label is already correct when it
            // reappears.
            text = filter.activeCount.toString()
            visibility = if (active) View.VISIBLE else View.GONE
            setTextColor(tint)
        }

        val density = context.resources.displayMetrics.density
        // Adds end padding for the count label. For example, at density 2.0 the padding is 16 px
        // start and 26 px end when active, and 16 px end when not.
        filterButton.setPaddingRelative(
            (8 * density).toInt(),
            0,
            ((if (active) 13 else 8) * density).toInt(),
            0
        )

        filterButton.findViewById<ImageView>(R.id.filter_icon).imageTintList = tint

        // Whether the description shows the active count is decided by the same active flag as the
        // highlight.
        val label = if (active) {
            context.getString(R.string.filter_button_count, filter.activeCount)
        } else {
            context.getString(R.string.filter_button)
        }

        caption.setDescription(filterButton, label)
    }

    /** Asks the input method to show its keyboard for [view]. */
    fun showKeyboard(view: View) {
        val inputManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}

typealias SearchResultsPage = SearchPage2
