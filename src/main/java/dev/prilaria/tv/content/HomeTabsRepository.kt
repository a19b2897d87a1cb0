/*
 * Reads and writes the home screen's tab order and visibility as two comma-separated name lists in
 * SharedPreferences. getTabItems rebuilds the list from those strings, and moveTab and saveTabs
 * write it back through store.writePreferences, so every change round-trips through the stored
 * text.
 */
package dev.prilaria.tv.content

import android.content.SharedPreferences
import app.dispatch.TaggedHolder
import dev.prilaria.tv.settings.TabEntry

class HomeTabsRepository(val store: TaggedHolder) {

    /**
     * Unknown or repeated names in the stored order are skipped, and categories missing from it
     * are appended in enum order. For example, stored "B,A" with entries A,B,C gives B,A,C.
     */
    fun getTabItems(): ArrayList<TabEntry> {
        val p = store.target as SharedPreferences
        val ordered = LinkedHashSet<ContentCategory>()
        for (part in p.getString("home_tabs_order", null).orEmpty().split(',')) {
            val tab = ContentCategory.entries.firstOrNull { it.name == part } ?: continue
            ordered.add(tab)
        }
        // addAll on a LinkedHashSet keeps the positions already taken and appends only the new
        // categories.
        ordered.addAll(ContentCategory.entries)
        val hidden = p.getString("home_tabs_hidden", null).orEmpty().split(',').toSet()
        // If every tab is hidden, RECOMMENDED is still shown.
        val allHidden = ordered.all { it.name in hidden }
        return ordered.mapTo(ArrayList()) { TabEntry(it, it.name !in hidden || (allHidden && it == ContentCategory.RECOMMENDED)) }
    }

    fun moveTab(tab: ContentCategory, up: Boolean): ArrayList<TabEntry> {
        val l = ArrayList(getTabItems())
        val i = l.indexOfFirst { it.tab == tab }
        val t = if (up) i - 1 else i + 1
        // A tab already at either end comes back unchanged, and nothing is saved.
        if (t !in 0..<l.size) return l
        // The target is adjacent, so remove-then-insert swaps neighbours: [A,B,C] with B moved up
        // gives i=1, t=0, [A,C], then [B,A,C].
        l.add(t, l.removeAt(i))
        saveTabs(l)
        return l
    }

    /** The same calls under the names the editor, its actions and the settings page use. */
    fun load(): ArrayList<TabEntry> = getTabItems()

    fun tabs(): ArrayList<TabEntry> = getTabItems()

    fun move(tab: ContentCategory, up: Boolean): ArrayList<TabEntry> = moveTab(tab, up)

    fun save(tabs: List<TabEntry>) = saveTabs(ArrayList(tabs))

    fun saveTabs(tabs: ArrayList<TabEntry>) {
        // A tab shown only through the all-hidden fallback is written as shown, so it stays
        // visible from then on.
        store.writePreferences(
            mapOf(
                "home_tabs_order" to tabs.joinToString(",") { it.tab.name },
                "home_tabs_hidden" to tabs.asSequence().filterNot { it.shown }.joinToString(",") { it.tab.name },
            )
        )
    }
}

/** The home tab settings store under the names some callers use. */
typealias HomeTabsStore = HomeTabsRepository
typealias TabStore = HomeTabsRepository
typealias HomeTabSettings = HomeTabsRepository
