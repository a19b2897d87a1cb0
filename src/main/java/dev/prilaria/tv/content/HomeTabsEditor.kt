/*
 * Builds the two sheets of the home-tab editor on one RowSheet: a list of every tab with its shown
 * or hidden status, and a menu for one tab to show or hide it or move it earlier or later. tabs is
 * loaded from the store on creation and drives both sheets; selected is cleared when the list
 * opens and set to the tab whose menu is open. Each list row carries a DeferredAction2 holding its
 * entry. Each menu row carries a TabVisibilityAction, with 0, 1 and 2 paired to the show, earlier
 * and later rows.
 */
package dev.prilaria.tv.content

import android.content.Context
import dev.prilaria.tv.R
import dev.prilaria.tv.player.DeferredAction2
import dev.prilaria.tv.settings.TabAction
import dev.prilaria.tv.settings.TabEntry
import dev.prilaria.tv.settings.TabVisibilityAction
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.ui.OptionState
import dev.prilaria.tv.ui.RowItem
import dev.prilaria.tv.ui.RowSheet
import app.util2.Utils

class HomeTabsEditor(
    overlays: OverlayHost,
    val store: HomeTabsStore,
    private val summary: () -> Unit,
) {
    private val context: Context = overlays.context
    val sheet = RowSheet(overlays, 1)
    internal var tabs: List<TabEntry> = store.load()
    /**
     * Null while the tab list is showing, otherwise the tab whose menu is open.
     */
    internal var selected: Category? = null

    /** The editor's state and views under the names its actions use. */
    internal var entries: List<TabEntry>
        get() = tabs
        set(value) {
            tabs = value
        }
    val pending: Category? get() = selected

    fun showCategory(focus: Category?) = showTabs(focus)

    fun start(focus: Category?) = showTabs(focus)

    fun showTabOptions(tab: Category, focus: TabAction?) = showTab(tab, focus)

    /** Refreshes the caller's summary after each edit, then shows the tab's menu again. */
    fun onTabChanged(tab: Category, focus: TabAction?) {
        summary()
        showTab(tab, focus)
    }

    /**
     * Shows one row per tab in stored order, passing focus through to the sheet.
     */
    fun showTabs(focus: Category?) {
        selected = null
        val title = context.getString(R.string.pref_home_tabs)
        val rows =
            tabs.map { entry ->
                val tab = entry.tab
                RowItem(
                    tab,
                    context.getString(Utils.titleRes(tab)),
                    context.getString(if (entry.shown) R.string.home_tab_visible else R.string.home_tab_hidden),
                    0,
                    OptionState.CHEVRON,
                    false,
                    DeferredAction2(12, this, entry),
                )
            }
        sheet.setContent(title, rows, focus)
    }

    fun showTab(tab: Category, focus: TabAction?) {
        selected = tab
        // indexOfFirst gives -1 for a tab missing from tabs and the next line then throws, so
        // callers must pass a tab present in the list.
        val index = tabs.indexOfFirst { it.tab == tab }
        val entry = tabs[index]
        val shown = entry.shown
        // The last visible tab cannot be hidden.
        val lastVisible = shown && tabs.count { it.shown } == 1
        val actions =
            buildList {
                if (!lastVisible) {
                    add(
                        RowItem(
                            TabAction.SHOW,
                            context.getString(if (shown) R.string.home_tab_hide else R.string.home_tab_show),
                            null,
                            0,
                            OptionState.NONE,
                            false,
                            TabVisibilityAction(this@HomeTabsEditor, tab, 0),
                        ),
                    )
                }
                // The first tab gets no earlier row and the last no later row, so a one-tab list
                // offers neither.
                if (index > 0) {
                    add(
                        RowItem(
                            TabAction.EARLIER,
                            context.getString(R.string.home_tab_earlier),
                            null,
                            0,
                            OptionState.NONE,
                            false,
                            TabVisibilityAction(this@HomeTabsEditor, tab, 1),
                        ),
                    )
                }
                if (index < tabs.lastIndex) {
                    add(
                        RowItem(
                            TabAction.LATER,
                            context.getString(R.string.home_tab_later),
                            null,
                            0,
                            OptionState.NONE,
                            false,
                            TabVisibilityAction(this@HomeTabsEditor, tab, 2),
                        ),
                    )
                }
            }
        val title = context.getString(Utils.titleRes(tab))
        val visibility = context.getString(if (shown) R.string.home_tab_visible else R.string.home_tab_hidden)
        sheet.setContent(
            title,
            actions,
            focus,
            context.getString(R.string.home_tab_position, index + 1, tabs.size, visibility),
            if (lastVisible) context.getString(R.string.home_tabs_at_least_one) else null,
        )
    }
}

/** The home tab editor under the name its actions use. */
typealias HomeTabsController = HomeTabsEditor
