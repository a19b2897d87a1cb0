/*
 * Keeps a tab bar and one grid panel in step: the selected index picks the feed bound to the
 * panel, so titles and feeds must line up by index. Picking or focusing a different tab rebinds
 * the panel and reports the index through onTabSelected. The panel reports focus back through
 * RowFocusListener. focusPending carries a focus move that cannot be made yet: focus rests on the
 * current tab until a view inside the grid reports focus, and then moves there.
 */
package dev.prilaria.tv.browse

import android.view.View
import android.widget.TextView
import dev.prilaria.tv.content.LoadState2
import dev.prilaria.tv.ui.TabBar

class TabFeedController(
    private val tabs: TabBar,
    val panel: FeedGridController,
    titles: List<String>,
    private val feeds: List<BrowseFeed>,
) : RowFocusListener{
    var onTabSelected: BrowseCallback? = null
    var selectedIndex = 0
        private set
    /**
     * Set when focus was left on a tab for the grid to reclaim, and cleared once a grid view is
     * reached or another tab is picked.
     */
    private var focusPending = false
    private val currentTab: TextView
            get() = tabs.tabAt(selectedIndex)

    init {
        tabs.setTabs(titles)
        tabs.onPick = ::pick
        tabs.onFocusTab = ::show
        panel.listener = this
    }

    /** The selected tab, for callers outside the controller. */
    fun currentTab(): TextView = currentTab

    fun firstTab(): TextView = tabs.tabAt(0)

    /** Shows the first tab, as pages call it once their views exist. */
    fun start() = selectFirstTab()

    /** Where focus goes when the page has nothing better: the grid, else the current tab. */
    fun firstFocus(): View = getFocusTarget()

    /** Binds and selects the first tab. */
    fun selectFirstTab() {
        selectedIndex = 0
        panel.bindFeed(feeds[0])
        tabs.select(0, animate = false)
        onTabSelected?.invoke(0)
    }

    /**
     * The grid's focus target, else the current tab with a focus move
     * left pending.
     */
    fun getFocusTarget(): View {
        val grid = panel.findFocusTarget()
        if (grid != null) {
            return grid
        }
        // The grid has no target yet, so the tab takes focus and onViewFocused moves it into the
        // grid later.
        focusPending = true
        return currentTab
    }

    /** The tab strip and its titles, as the library page reads them. */
    val tabBar: TabBar
        get() = tabs
    val labels: List<String> = titles

    /** Releases every tab's feed when the page is torn down. */
    fun release() = refreshFeeds()

    /** The focus target under the property name pages read. */
    @get:JvmName("focusTargetView")
    val focusTarget: View
        get() = getFocusTarget()

    /** Back from below the grid's first row returns to the current tab. */
    fun handleBack(): Boolean = focusTabFromGrid()

    /**
     * Focuses the current tab when focus is inside the tabs' parent but
     * not on the tabs. Returns false otherwise.
     */
    fun focusTabFromParent(): Boolean {
        val parent = tabs.parent as? View ?: return false
        if (!parent.hasFocus() || tabs.hasFocus()) {
            return false
        }
        return currentTab.requestFocus()
    }

    /**
     * Focuses the current tab from the grid's first row. Returns false
     * when neither grid nor state view has focus, a tab already has focus,
     * or the grid's focus is below the first row.
     */
    fun focusTabFromGrid(): Boolean {
        val grid = panel.grid
        if (!grid.hasFocus() && !panel.stateView.hasFocus()) {
            return false
        }
        // With 4 columns, a lastFocused of 0 to 3 returns false here, while 4 or more goes on to
        // focus the tab.
        if (tabs.hasFocus() || grid.lastFocused < grid.columns) {
            return false
        }
        return currentTab.requestFocus()
    }

    fun refreshFeeds() {
        feeds.forEach(BrowseFeed::release)
    }

    override fun onUnfocused() {
        currentTab.requestFocus()
        focusPending = true
    }

    /** Moves focus to [view] when a move is pending and [view] is inside the grid. */
    override fun onViewFocused(view: View?) {
        if (!focusPending || view == null) {
            return
        }

        val grid = panel.grid
        var parent: Any? = view
        while (parent != null) {
            if (parent === grid) {
                focusPending = false
                if (currentTab.isFocused) { // only while the current tab still holds focus
                    view.requestFocus()
                }
                return
            } else {
                // A parent that is not a View ends the walk, so a view outside the grid leaves the
                // move pending.
                parent = (parent as? View)?.parent
            }
        }
    }

    /** Picks a tab; picking the current one resets its feed unless it is loading. */
    fun pick(index: Int) {
        if (index == selectedIndex) {
            val feed = panel.currentFeed
            if (feed != null && feed.pager.state.status != LoadState2.LOADING) {
                panel.resetFeedState(feed)
                focusPending = true
            }
        } else {
            focusPending = false
            selectedIndex = index
            panel.bindFeed(feeds[index])
            tabs.select(index, animate = true)
            onTabSelected?.invoke(index)
        }
    }

    /** Selects another tab, as a page's own buttons do. */
    fun selectTab(index: Int) = show(index)

    /**
     * Focusing the current tab must not reach pick, which would reset its feed.
     */
    private fun show(index: Int) {
        if (index != selectedIndex) {
            pick(index)
        }
    }

    companion object {
        @JvmStatic
        fun selectFirst(controller: TabFeedController) = controller.selectFirstTab()
    }
}
