/*
 * Builds a single channel's browse page: a header with name, avatar, subscriber count and
 * subscription, play-all, search and about buttons above a feed grid that starts on an empty-state
 * feed. inflateView must run first because it binds every lateinit view; when the channel id is
 * not blank it calls loadChannel, which shows cached details and creates the subscription and
 * about controllers. The header buttons can take focus only while the page is active. activate
 * sets that flag on the first row focus and starts the detail fetch, and onUnfocused clears it.
 * onReset releases the controllers and feeds and cancels pending loads.
 */
package dev.prilaria.tv.browse

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import dev.prilaria.tv.R
import dev.prilaria.tv.content.Channel
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.focus.FocusEntry
import dev.prilaria.tv.focus.FocusScope
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.shell.ShellPage
import dev.prilaria.tv.ui.FocusCaption
import dev.prilaria.tv.ui.ScaleFocusListener
import dev.prilaria.tv.ui.TabBar
import dev.prilaria.tv.ui.fadeInterpolator
import dev.prilaria.tv.ui.setDpadFocusable
import lambdas.BranchLambda

class ChannelPage(
    val repository: YouTubeContentRepository,
    channelId: String,
    private val channelName: String,
    val actions: BrowsePresenter,
    private val tag: String?,
) : ShellPage(), RowFocusListener {

    /**
     * Mutable copy of the constructor argument; emptyState's lambda reads this property, so it
     * always sees the current value.
     */
    var channelId = channelId

    /**
     * The trailing lambda reads channelId when it is called rather than capturing it at
     * construction.
     */
    private val emptyState = BrowseFeed(VideoGridAdapter(repository.coverCache), R.string.channel_empty, R.string.channel_empty_hint) { _, finish -> repository.loadChannel(this.channelId) { BranchLambda(8, this, finish)(it) } }
    var controllers: List<BrowseFeed> = emptyList()
    /**
     * Starts true so the subscription button stays unfocusable until a subscription State reports
     * an account.
     */
    var subscriptionHidden = true

    lateinit var name: TextView
    private lateinit var avatar: ImageView
    private lateinit var subscribers: TextView
    private lateinit var subscribersLoading: View
    lateinit var tabBar: TabBar
    lateinit var tabsLoading: View
    lateinit var panel: FeedGridController
    lateinit var subscription: View
    private lateinit var subscriptionIcon: ImageView
    private lateinit var subscriptionLabel: TextView
    lateinit var playAll: View
    lateinit var search: View
    lateinit var about: View
    var content: TabFeedController? = null
    var pendingLoad: Canceller? = null
    var subscriptionControl: ChannelSubscribeController? = null
    var aboutController: ChannelAboutController? = null

    /**
     * Controls whether the header buttons can take focus; it is set by activate and cleared by
     * onUnfocused.
     */
    @JvmField
    var active: Boolean = false

    /**
     * Shows or hides the play-all button and rewires the header's
     * left/right focus chain around it.
     */
    fun showPlayAll(visible: Boolean) {
        // Hiding the focused button would drop focus; hand it on first.
        if (!visible && playAll.hasFocus()) {
            // The fallback is the first other visible, focusable header button, and failing that
            // the first tab, if tabs exist.
            val next = nextFocusableButton(playAll)
            if (next == null || !next.requestFocus()) content?.let { it.firstTab().requestFocus() }
        }
        playAll.visibility = if (visible) View.VISIBLE else View.GONE
        // With play-all visible the chain runs subscription, play-all, search; when it is hidden,
        // subscription links straight to search.
        subscription.nextFocusRightId = (if (visible) playAll else search).id
        search.nextFocusLeftId = (if (visible) playAll else subscription).id
    }

    override fun onUnfocused() {
        active = false
        updateFocusable()
        // Runs after updateFocusable has made the header buttons unfocusable, so parked focus
        // cannot land on them.
        parkFocus()
    }

    override fun onViewFocused(view: View?) {
        activate(view)
    }

    override fun createFallbackView(): View? {
        val tabs = content
        // Tabs take priority over the grid whenever a tab controller exists.
        if (tabs != null) return tabs.currentTab()
        return panel.findFocusTarget()
    }

    /**
     * Returns false when there are no tabs or focus was not moved from the grid to a tab.
     */
    override fun handlesBack(): Boolean = content?.focusTabFromGrid() == true

    override fun inflateView(inflater: LayoutInflater, parent: ViewGroup): View {
        val root = inflater.inflate(R.layout.page_channel, parent, false)
        name = root.findViewById(R.id.name)
        name.text = channelName
        avatar = root.findViewById(R.id.avatar)
        root.setTag(R.id.glow_source, avatar)
        subscribers = root.findViewById(R.id.subscribers)
        subscribersLoading = root.findViewById(R.id.subscribers_loading)
        subscription = root.findViewById(R.id.channel_subscription)
        subscriptionIcon = root.findViewById(R.id.channel_subscription_icon)
        subscriptionLabel = root.findViewById(R.id.channel_subscription_label)
        playAll = root.findViewById(R.id.channel_play_all)
        search = root.findViewById(R.id.channel_search)
        about = root.findViewById(R.id.channel_about)
        setDpadFocusable(subscription)
        val prevSub = subscription.onFocusChangeListener
        // Wraps the existing focus listener so it still runs, and adds a 1.04 scale on focus.
        subscription.onFocusChangeListener = ScaleFocusListener(prevSub, 1.04f)
        subscription.nextFocusRightId = search.id
        // Clicks do nothing until loadChannel has created the controller.
        subscription.setOnClickListener(BrowseClickListener(this, 0))
        val layout = root as FrameLayout
        FocusCaption(layout).attach(playAll, search, about)
        // Searches with the constructor's channel name as the query, and passes the header's
        // current name text, which may be the cached name.
        search.setOnClickListener(BrowseClickListener(this, 1))
        about.setOnClickListener { aboutController?.showAbout(it, null) }
        tabBar = layout.findViewById(R.id.tabs)
        tabsLoading = layout.findViewById(R.id.tabs_loading)
        val scope = layout.findViewById<FocusScope>(R.id.content)
        scope.entry = FocusEntry.CUSTOM
        panel = FeedGridController(root, this)
        // Focus entering the content scope is routed to the grid's entry view.
        scope.fallback = panel::entry
        // Every feed load asks the subscription controller to gate its first state.
        panel.onFeedLoaded = ::stateChanged

        // active is still false here, so all header buttons start unfocusable.
        updateFocusable()
        // With a blank id nothing loads, and search and about remain unfocusable.
        if (channelId.isNotBlank()) loadChannel()
        panel.bindFeed(emptyState)
        return root
    }

    override fun onReset() {
        // Cancels the about controller's in-flight request and drops its callback so a late result
        // cannot reach a page that has been reset.
        subscriptionControl?.release()
        aboutController?.let {
            it.channelPage?.cancel()
            it.channelPage = null
            it.callback = null
        }
        pendingLoad?.cancel()
        emptyState.release()
        controllers.forEach(BrowseFeed::release)
    }

    override val focusTarget: View? get() {
        val focused = peekView()
        // A tab counts only while the tab bar is visible and the focused view is a direct child of
        // its scope.
        val onTabList = focused != null && tabBar.visibility == View.VISIBLE && focused.parent === tabBar.scope
        // Header buttons and tabs keep their own focus; elsewhere the grid restores its last item.
        return when {
            focused === subscription ||
            focused === playAll ||
            focused === search  ||
            focused === about   ||
            onTabList -> super.focusTarget
            else -> panel.findRestoreFocusView() ?: super.focusTarget
        }
    }

    private fun activate(focusedView: View?) {
        // Focus is pulled to the row only on the first activation; after that, rows manage their
        // own focus.
        if (!active && focusedView != null && !focusedView.isFocused) focusedView.requestFocus()
        // Runs on every row focus; only the lines after the early return are limited to the first
        // activation.
        if (focusedView != null) publishFocus(focusedView)
        if (active) return
        active = true
        updateFocusable()
        // Load the channel details on the first focus that enters this
        // page; skipped if they already landed or are in flight.
        aboutController?.let { header -> if (header.channelInfo == null && header.channelPage == null) header.loadChannel() }
    }

    private fun nextFocusableButton(except: View): View? =
        listOf(subscription, playAll, search, about).firstOrNull {
            it !== except && it.visibility == View.VISIBLE && it.isFocusable
        }

    private fun loadChannel() {
        val id = channelId
        updateFocusable()
        // The about controller reports through this callback whether play-all should be shown.
        aboutController = ChannelAboutController(navigator.overlays as OverlayHost, repository, id, BrowseValueProvider(this, 1)).also { it.callback = { visible: Boolean -> showPlayAll(visible) } }

        repository.coverCache.loadChannelAvatar(id, avatar)
        // Show the cached name and subscriber count until the live fetch returns.
        val channel = repository.channelRepository.cachedChannel(id)
        if (channel != null && channel.name.isNotBlank()) name.text = channel.name
        // The spinner is hidden even when there is no cached channel, so the count area may stay
        // empty.
        subscribersLoading.visibility = View.GONE
        val count = channel?.subscribers
        if (count != null) {
            subscribers.text = count
            subscribers.visibility = View.VISIBLE
            // Fades the cached count from alpha 0 to 1 over 220 ms.
            subscribers.alpha = 0f
            subscribers.animate().alpha(1f).setDuration(220L).setInterpolator(fadeInterpolator).start()
        }

        // Uses the name text now on screen, which is the cached name when one was found and the
        // constructor name otherwise.
        val target = Channel(id, name.text.toString(), null, false, false)
        val control = ChannelSubscribeController(
            source = repository,
            actions = actions,
            channel = target,
            onStateChange = ::showSubscription,
        )
        subscriptionControl = control
        control.refresh()
    }

    /** The tab feeds, as the code that builds the tabs names them. */
    var feeds: List<BrowseFeed>
        get() = controllers
        set(value) { controllers = value }

    var tabsController: TabFeedController?
        get() = content
        set(value) { content = value }

    val channelLoader: ChannelAboutController?
        get() = aboutController

    /** Binds the menus of the tab feeds' cards. */
    val feedBinder: BrowsePresenter
        get() = actions

    private fun showSubscription(state: SubscriptionState) {
        // An account-less state hides the button from focus without changing its visibility.
        subscriptionHidden = state == SubscriptionState.SIGNED_OUT
        // As the Details page's button: the label follows the state's ordinal, the icon whether subscribed.
        subscriptionIcon.setImageResource(if (state == SubscriptionState.SUBSCRIBED) R.drawable.ic_subscribe_on else R.drawable.ic_subscribe)
        subscriptionLabel.setText(when (state.ordinal) { 2 -> R.string.channel_unsubscribe; 4 -> R.string.channel_subscription_retry; else -> R.string.channel_subscribe })
        updateFocusable()
    }

    private fun stateChanged() {
        subscriptionControl?.gateFirst()
    }

    /** Header buttons only take focus while the page is active. */
    fun updateFocusable() {
        val noChannel = channelId.isBlank()
        // For example, an active page with a blank id and an account makes subscription and
        // play-all focusable, but not search or about.
        subscription.isFocusable = active && !subscriptionHidden
        playAll.isFocusable = active
        search.isFocusable = active && !noChannel
        about.isFocusable = active && !noChannel
    }

    companion object {
        /** Play-all is offered only while the selected tab's feed has items. */
        @JvmStatic
        fun applyFocusState(page: ChannelPage, hasItems: Boolean) = page.showPlayAll(hasItems)
    }
}
