/*
 * Applies one home-tab edit to the persisted tab list and then syncs the controller. Each branch
 * reads the store from the controller and writes the resulting order into tabs.entries. It then
 * reports the change through onTabChanged with the matching TabAction.
 */
package dev.prilaria.tv.settings

import dev.prilaria.tv.content.ContentCategory
import dev.prilaria.tv.content.HomeTabsController
import dev.prilaria.tv.content.TabStore

/**
 * One tab mutation over [HomeTabsController]: [verb] 0 toggles visibility,
 * 1 moves the tab earlier, anything else moves it later.
 */
class TabVisibilityAction(
    private val tabs: HomeTabsController,
    private val tab: ContentCategory,
    private val verb: Int,
) : () -> Unit {

    override fun invoke() {
        when (verb) {
            0 -> {
                val store = tabs.store as TabStore
                val entries = store.load().toMutableList()
                // The tab must be in the stored list, because indexOfFirst gives -1 otherwise and
                // entries[-1] throws.
                val index = entries.indexOfFirst { it.tab == tab }
                val entry = entries[index]
                // The last shown tab can't be hidden.
                if (!entry.shown || entries.count { it.shown } != 1) {
                    entries[index] = TabEntry(entry.tab, !entry.shown)
                    store.save(entries)
                }
                // Runs even when the toggle was refused, so the controller is refreshed and
                // notified with SHOW either way.
                tabs.entries = entries
                tabs.onTabChanged(tab, TabAction.SHOW)
            }
            1 -> {
                val store = tabs.store as TabStore
                // True moves the tab earlier, and move returns the new order.
                tabs.entries = store.move(tab, true)
                tabs.onTabChanged(tab, TabAction.EARLIER)
            }
            else -> {
                val store = tabs.store as TabStore
                tabs.entries = store.move(tab, false)
                tabs.onTabChanged(tab, TabAction.LATER)
            }
        }
    }
}
