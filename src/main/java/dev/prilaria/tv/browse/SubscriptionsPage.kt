/*
 * Builds the subscriptions page: a channel column, a header with a channel-home button and an
 * unwatched-only toggle, and a feed grid run by FeedGridController. Each selection (null for all
 * subscriptions) gets its own FeedState, cached in panelsByChannel and bound to the grid by
 * selectChannel. The unwatched filter is applied to every cached state at once. inflateView wires
 * the views, starts the subscriptions load, selects the all feed and registers the subscription,
 * account and progress observers. onReset cancels those observers and releases every feed.
 */
package dev.prilaria.tv.browse

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import dev.prilaria.tv.ActionLambda as FeedLoader
import dev.prilaria.tv.R
import dev.prilaria.tv.SwitchTask
import dev.prilaria.tv.ActionDispatchLambda as TaskCallback
import dev.prilaria.tv.account.ClickAction
import dev.prilaria.tv.content.CancelableJob
import dev.prilaria.tv.content.Channel
import dev.prilaria.tv.content.ContentSource as ContentRepository
import dev.prilaria.tv.content.LoadStatus
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.content.youtube.fetch
import dev.prilaria.tv.content.youtube.requestFactory
import dev.prilaria.tv.content.youtube.subscriptionService
import dev.prilaria.tv.focus.FocusEntry
import dev.prilaria.tv.focus.FocusList
import dev.prilaria.tv.focus.FocusScope
import dev.prilaria.tv.shell.ShellPage
import dev.prilaria.tv.ui.FocusCaption
import dev.prilaria.tv.ui.TvSwitch
import kotlin.jvm.internal.Ref
import app.dispatch.TaggedHolder as UserPreferences

/** Subscriptions page: the all-channels feed with a channel filter down the left. */
class SubscriptionsPage(
    source: YouTubeContentRepository,
    val actions: VideoActionMenus,
) : ShellPage(), FeedListener {
    /**
     * Stored under the general type, but several methods cast it back to YouTubeContentRepository;
     * the constructor parameter type guarantees that cast holds.
     */
    val source: ContentRepository = source

    /** Feed state per channel id; the null key holds the all-subscriptions feed. */
    val panelsByChannel = HashMap<String?, FeedState>()
    /**
     * Channel rows sit after row 0, which is all subscriptions, so channel i is row i + 1 and
     * selectChannel writes to channelItems[row - 1].
     */
    val channelItems = ArrayList<Channel>()

    /** Channel id -> row in the channel column. */
    val indexByChannelId = HashMap<String, Int>()

    val adapter = BrowseAdapter(1, this)

    lateinit var column: FocusList
    lateinit var content: FocusScope

    /** The feed panel for the selected channel. */
    lateinit var panel: FeedGridController

    /** The current subscriptions load, cancelled before a new one starts. */
    var feedLoad: CancellableChain? = null
    /**
     * Wraps the subscriptionChanged listener that inflateView adds to actions.pendingActions.
     */
    var subscriptionObserver: Canceller? = null

    /** The account and progress observers, cancelled on reset. */
    var channelsJob: Canceller? = null
    var statusSubscription: CancelableJob? = null

    /** When set, the next reload refreshes the row after the channels. */
    var needsRefresh = false

    /** Shows the selected channel's name, or the all-subscriptions title. */
    lateinit var heading: TextView

    /**
     * The channel-home button, visible only while a specific channel is selected.
     */
    lateinit var channelHome: View

    /** The "only unwatched" toggle row. */
    lateinit var unwatched: View
    lateinit var unwatchedSwitch: TvSwitch
    /**
     * Read from preferences in inflateView and written back on every toggle.
     */
    @set:JvmName("assignUnwatchedOnly")
    var unwatchedOnly = false

    /** The selected channel, or null for the all-subscriptions feed. */
    var selectedChannel: Channel? = null

    /** Feed filter used while only unwatched videos are shown. */
    val unwatchedFilter = BrowseCallback2(this, 2)

    /**
     * The panel's restore-focus view is used only when the grid resolves a holder for the peeked
     * view; every other case defers to the superclass.
     */
    override val focusTarget: View? get() {
        val view = peekView() ?: return super.focusTarget
        val list = panel.grid
        val holder = list.findContainingItemView(view)
        return if (holder != null && list.getChildViewHolder(holder) != null) {
            panel.findRestoreFocusView() ?: super.focusTarget
        } else {
            super.focusTarget
        }
    }

    override fun onViewFocused(view: View) = Unit
    /**
     * Focus leaving the page's content goes back to the selected channel row.
     */
    override fun onUnfocused() {
        selectedRow()?.requestFocus()
    }

    /**
     * Back is consumed only when focus is inside content and moving it to the selected row
     * succeeds; otherwise false is returned.
     */
    override fun handlesBack(): Boolean =
        content.hasFocus() && selectedRow()?.requestFocus() == true
    override fun createFallbackView(): View? = selectedRow()

    /**
     * Left from the toggle goes to channelHome, except on the all feed, where channelHome is GONE
     * and fallbackFocusId is used instead.
     */
    fun updateHeaderNavigation() {
        unwatched.nextFocusLeftId =
            if (selectedChannel == null) fallbackFocusId else channelHome.id
    }

    /**
     * Generated once per page, at construction time before inflateView runs, and shared by
     * channelHome and the toggle as a left-focus target.
     */
    val fallbackFocusId: Int = View.generateViewId()

    override fun inflateView(inflater: LayoutInflater, parent: ViewGroup): View {
        // The signed-in id at inflation time, held in a mutable Ref that is handed to the
        // SwitchTask observer below.
        val signedInId = Ref.ObjectRef<String?>()
        val store =
            (source as YouTubeContentRepository).accountStore
        signedInId.element = store.currentAccount()?.id
        val view = inflater.inflate(R.layout.page_subscriptions, parent, false)

        column = view.findViewById<FocusList>(R.id.column).apply {
            setAdapter(this@SubscriptionsPage.adapter)
        }
        val channelScope = view.findViewById<FocusScope>(R.id.channel_scroll)
        channelScope.column = true
        channelScope.entry = FocusEntry.CUSTOM
        channelScope.fallback = ::selectedRow

        heading = view.findViewById(R.id.heading)
        channelHome = view.findViewById(R.id.channel_home)
        channelHome.setOnClickListener(ClickAction(4, this))
        unwatched = view.findViewById(R.id.only_unwatched)
        // The layout root must be a FrameLayout, or this cast throws.
        val layout = view as FrameLayout
        FocusCaption(layout).register(channelHome, unwatched)
        unwatchedSwitch = unwatched.findViewById(R.id.toggle)
        val prefs = UserPreferences(layout.context, "subscriptions")
        // A missing preference counts as off, because only an explicit true passes.
        unwatchedOnly = prefs.getBooleanPref("only_unwatched") == true
        // The first application is not animated; each click flips the flag, persists it, and
        // reapplies it with animation.
        setUnwatchedOnly(animate = false)
        unwatched.setOnClickListener {
            unwatchedOnly = !unwatchedOnly
            prefs.writePreferences(mapOf("only_unwatched" to unwatchedOnly))
            setUnwatchedOnly(animate = true)
        }
        // Pressing right on the toggle keeps focus on the toggle itself.
        channelHome.nextFocusLeftId = fallbackFocusId
        channelHome.nextFocusRightId = unwatched.id
        unwatched.nextFocusRightId = unwatched.id
        for (control in listOf(channelHome, unwatched)) {
            control.setOnKeyListener(HeaderKeyListener(1, control, this))
        }

        val contentRoot = layout.findViewById<FocusScope>(R.id.content)
        content = contentRoot
        contentRoot.entry = FocusEntry.CUSTOM

        panel = FeedGridController(view, this, null)
        panel.itemFilter = BrowseCallback2(this, 0)
        panel.onFeedLoaded = ::updateHeaderNavigation
        content.fallback = { panel.entry() }
        val tabScope = layout.findViewById<FocusScope>(R.id.feed_content)
        tabScope.entry = FocusEntry.CUSTOM
        tabScope.fallback = panel::entry

        // selectChannel(null) runs while panelsByChannel is still empty, so it skips the
        // same-channel shortcut and always builds the all-subscriptions feed.
        refreshFeed()
        selectChannel(null)
        // The same function reference is added to pendingActions and handed to the Canceller.
        val listener = ::subscriptionChanged
        actions.pendingActions.add(listener)
        subscriptionObserver = Canceller(1, actions, listener)
        channelsJob = store.addListener(
            SwitchTask(13, this, signedInId),
        )
        statusSubscription = actions.progress.subscribe(
            BrowseCallback2(this, 1),
        )

        return view
    }

    /**
     * The isInitialized guards let a reset that comes before inflateView skip the views. Every
     * cached feed is released, and the bound feed is detached from the grid.
     */
    override fun onReset() {
        subscriptionObserver?.cancel()
        channelsJob?.cancel()
        channelsJob = null
        statusSubscription?.cancel()
        feedLoad?.cancel()
        for (feed in panelsByChannel.values) feed.release()
        if (::panel.isInitialized) {
            panel.currentFeed?.clearItems()
            panel.currentFeed?.holder = null
            panel.currentFeed = null
            panel.grid.setAdapter(null)
        }
        if (::column.isInitialized) {
            column.setAdapter(null)
        }
    }

    /** Starts a new subscriptions load, cancelling the previous one. */
    fun refreshFeed() {
        // When needsRefresh is set, the adapter is told about row channelItems.size + 1, the row
        // after the last channel (5 with four channels), and the flag is cleared so this happens
        // only once.
        feedLoad?.cancel()
        if (needsRefresh) {
            needsRefresh = false
            val row = channelItems.size + 1
            adapter.notifyItemRangeRemoved(row, 1)
        }
        val deliver = BrowseCallback2(this, 3)
        val feed = (source as YouTubeContentRepository).subscriptionService
        val request = feed.requestFactory()
        // This Ref is given both to the fetch callback and to the CancellableChain stored in
        // feedLoad.
        val pending = Ref.ObjectRef<CancelableJob?>()
        val job = feed.fetch(TaskCallback(pending, deliver, feed, request, 5))
        feedLoad = CancellableChain(job, pending, 1)
    }

    /**
     * Returns 0 both for the all feed and for a channel with no entry in indexByChannelId.
     */
    fun selectedIndex(): Int =
        selectedChannel?.let { indexByChannelId[it.id] } ?: 0

    fun selectedRow(): View? = column.requestFocusAt(selectedIndex())

    fun selectChannel(channel: Channel?) {
        // Reselecting the current channel, once any feed exists, resets that feed in place unless
        // it is already loading; it neither switches nor creates a feed.
        if (
            panelsByChannel.isNotEmpty() &&
            channel?.id == selectedChannel?.id
        ) {
            val feed = panel.currentFeed ?: return
            if (feed.pager.state.status == LoadStatus.LOADING) return
            panel.resetFeedState(feed)
            return
        }
        val oldRow = selectedIndex()
        selectedChannel = channel
        val row = selectedIndex()
        // The new-content mark is cleared by replacing the list entry with a copy. For example, a
        // channel at index 2 is row 3 and is written to channelItems[2].
        if (channel?.hasNew == true) {
            channelItems[row - 1] = channel.copy(hasNew = false)
        }
        // Both the previously selected row and the new one are passed to adapter.g, but only when
        // the selection actually moved.
        if (row != oldRow) {
            adapter.notifyItemChanged(oldRow, Unit)
            adapter.notifyItemChanged(row, Unit)
        }
        heading.text = channel?.name
            ?: heading.context.getString(R.string.subs_all)
        channelHome.visibility = if (channel == null) View.GONE else View.VISIBLE
        val panel = this.panel
        // A FeedState is built once per channel id and reused afterwards. Only the all feed
        // numbers new items. A new state starts with the unwatched filter when the toggle is on
        // and an account is signed in.
        val feed = panelsByChannel.getOrPut(channel?.id) {
            val videos = VideoGridAdapter((source as YouTubeContentRepository).coverCache)
            videos.numberNews = channel == null
            actions.register(videos)
            val state = FeedState(
                adapter = videos,
                emptyTitle = R.string.subs_empty,
                emptyDescription = R.string.subs_empty_hint,
                pageLoader = FeedLoader(5, this, channel),
            )
            val filter = if (
                unwatchedOnly &&
                (source as YouTubeContentRepository).accountStore.currentAccount() != null
            ) unwatchedFilter else null
            if (filter !== state.filter) state.clearItems()
            state.filter = filter
            state
        }
        // The header's left-focus target is updated after binding, because it depends on
        // selectedChannel.
        panel.bindFeed(feed)
        updateHeaderNavigation()
    }

    fun setUnwatchedOnly(animate: Boolean) {
        // The toggle is hidden while signed out, and the filter then resolves to null even if
        // unwatchedOnly is true.
        unwatched.visibility = if (
            (source as YouTubeContentRepository)
                .accountStore.currentAccount() == null
        ) View.GONE else View.VISIBLE
        unwatchedSwitch.setChecked(unwatchedOnly, animate)
        ViewCompat.setStateDescription(
            unwatched,
            unwatched.context.getString(
                if (unwatchedOnly) R.string.subs_unwatched_on else R.string.subs_unwatched_off,
            ),
        )
        val filter: BrowseCallback2? = unwatchedFilter
            .takeIf {
                unwatchedOnly &&
                    (source as YouTubeContentRepository)
                        .accountStore.currentAccount() != null
            }
        // Every cached feed whose filter differs has its items cleared and the new filter set; if
        // any feed changed, focusItemById(null) is called on the panel.
        var changed = false
        panelsByChannel.values.forEach { feed ->
            if (feed.filter !== filter) {
                if (filter !== feed.filter) feed.clearItems()
                feed.filter = filter
                changed = true
            }
        }
        if (changed) panel.focusItemById(null)
    }

    /** Restarts the all-subscriptions feed if it is shown, otherwise drops it. */
    fun subscriptionChanged(channel: Channel, subscribed: Boolean) {
        // Does nothing until the all feed has been created.
        val all = panelsByChannel[null] ?: return
        val pager = all.pager
        if (panel.currentFeed === all) {
            // Focus is first moved out of the grid to the channel row, so it is not left on items
            // that are about to be reloaded.
            if (content.hasFocus()) {
                onUnfocused()
            }
            // Clearing loaded and exhausted makes start() fetch again from scratch.
            pager.cancelPending()
            pager.loadingRequested = false
            pager.endReached = false
            pager.refresh()
            return
        }
        // A hidden all feed is dropped and its pager cancelled, so the next selectChannel(null)
        // builds a fresh one.
        panelsByChannel.remove(null)
        pager.cancelPending()
    }

}
