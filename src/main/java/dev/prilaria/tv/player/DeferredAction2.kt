/*
 * A deferred action whose integer kind, fixed at construction, picks one of many unrelated
 * operations. Each branch casts the untyped target and argument to the types it expects, so a
 * wrong pairing fails with a ClassCastException only when the action is invoked. The operations
 * cover clearing player panels, editing search filters, clearing search history, tab options,
 * listener removal and update steps. Most kinds return Unit; kind 14 returns a view and the last
 * kind returns a match result.
 */
package dev.prilaria.tv.player

import android.content.Context
import android.view.View
import dev.prilaria.tv.content.DateFilter
import dev.prilaria.tv.content.DurationFilter
import dev.prilaria.tv.content.FeatureFilter
import dev.prilaria.tv.content.HomeTabsController
import dev.prilaria.tv.content.PagingController
import dev.prilaria.tv.content.SortOrder
import dev.prilaria.tv.R
import dev.prilaria.tv.search.FilterMenu
import dev.prilaria.tv.search.SearchPage
import dev.prilaria.tv.search.SearchQuery
import dev.prilaria.tv.settings.IndexProvider
import dev.prilaria.tv.settings.SettingsFunction
import dev.prilaria.tv.settings.TabEntry
import dev.prilaria.tv.ui.ListenerRegistry
import dev.prilaria.tv.ui.RowSheet
import dev.prilaria.tv.ui.UiHelper
import dev.prilaria.tv.update.Following
import dev.prilaria.tv.update.ReleaseInfo
import dev.prilaria.tv.update.UpdateManager
import dev.prilaria.tv.update.UpdateManager2

class DeferredAction2(
    private val kind: Int,
    private val target: Any?,
    private val argument: Any?,
) : () -> Any? {

    override fun invoke(): Any? {
        when (kind) {
            // Clear Up Next panel if still active
            0 -> {
                val controller = target as PlayerMenuController
                val panel = argument as LiveChatController
                // This is an identity check: the field is cleared only if the same panel is still
                // set, so a panel opened since is left in place.
                if (controller.upNextPanel === panel) controller.upNextPanel = null
                return Unit
            }
            // Clear settings menu if still active
            1 -> {
                val controller = target as PlayerMenuController
                val menu = argument as PlayerSettingsMenu
                // Same identity guard as the panel case, here applied to the active menu.
                if (controller.activeMenu === menu) controller.activeMenu = null
                return Unit
            }
            // Remove the key from the set, if there is one
            2 -> {
                val selector = target as RendererClockSelector
                val key = argument as String
                // The set may be null; the safe call then skips the removal.
                val keys = selector.rendererClock as HashSet<String>?
                keys?.remove(key)
                return Unit
            }
            // Remove the id from the pager
            3 -> {
                val pager = target as PagingController
                val id = argument as String
                pager.removeByKeys(setOf(id))
                return Unit
            }
            // Pass the argument to the callback
            4 -> {
                (target as (IndexProvider) -> Any?).invoke(argument as IndexProvider)
                return Unit
            }
            // Open the chosen filter
            5 -> {
                (target as FilterMenu).showFilter(argument as SearchQuery, true)
                return Unit
            }
            // Set the sort order
            6 -> {
                val menu = target as FilterMenu
                // The filters are replaced with a copy rather than changed in place, so only the
                // sort field differs.
                menu.current = menu.current.copy(sort = argument as SortOrder)
                return Unit
            }
            // Set the upload date filter
            7 -> {
                val menu = target as FilterMenu
                menu.current = menu.current.copy(uploaded = argument as DateFilter)
                return Unit
            }
            // Set the duration filter
            8 -> {
                val menu = target as FilterMenu
                menu.current = menu.current.copy(duration = argument as DurationFilter)
                return Unit
            }
            // Toggle the feature and reopen the features menu
            9 -> {
                val menu = target as FilterMenu
                val feature = argument as FeatureFilter
                val filters = menu.current
                val features = filters.features
                val updated = if (features.contains(feature)) features - feature else features + feature
                menu.current = filters.copy(features = updated)
                // The new filters are assigned before the menu reopens, so the reopened features
                // menu shows the updated set.
                menu.showFilter(SearchQuery.FEATURES, false)
                return Unit
            }
            // Run the action, then reopen the current filter's menu
            10 -> {
                val menu = target as FilterMenu
                val action = argument as () -> Any?
                val filter = menu.currentFilter
                if (filter != null) {
                    action()
                    menu.showMenu(filter)
                }
                return Unit
            }
            // Clear the search history, hide the sheet and confirm with a toast
            11 -> {
                val page = target as SearchPage
                val sheet = argument as RowSheet
                val history = page.historyStore
                // This step is skipped when there is no history store, but the focus, sheet and
                // toast steps below still run.
                if (history != null) history.clear()
                page.focusTerm = null
                page.menuDeferred = true
                sheet.hide()
                UiHelper.showToast(page.column, R.string.search_history_cleared)
                return Unit
            }
            // Show the options for the entry's tab
            12 -> {
                (target as HomeTabsController).showTabOptions((argument as TabEntry).tab, null)
                return Unit
            }
            // Unregister the listener
            13 -> {
                (target as ListenerRegistry).listeners.remove(argument as SettingsFunction)
                return Unit
            }
            // Prefer the first view, else the second
            14 -> {
                // Returns the target view when it is non-null, otherwise the argument, which may
                // also be null.
                return (target as View?) ?: (argument as View?)
            }
            // Start the update
            15 -> {
                (target as UpdateManager2).startUpdate((argument as Following).release)
                return Unit
            }
            // Install the release
            16 -> {
                (target as UpdateManager2).install(argument as ReleaseInfo, true)
                return Unit
            }
            // Check for updates from the given view
            17 -> {
                (target as UpdateManager2).checkForUpdates(argument as View)
                return Unit
            }
            // Start the download of the release
            18 -> {
                (target as Context)
                UpdateManager.startDownload(target, argument as ReleaseInfo)
                return Unit
            }
            // Match the pattern against the string from index 0
            else -> {
                val regex = target as Regex
                val input = argument as String
                // Matching starts at index 0 of the input, and the result is returned instead of
                // Unit.
                return regex.find(input, 0)
            }
        }
    }
}

/** PlayerMenuController's and ContentChangeAction's names for these actions (kind 1 drops the settings menu, kind 0 the panel). */
typealias DeferredAction = DeferredAction2
typealias PlayerPanelCallback = DeferredAction2
