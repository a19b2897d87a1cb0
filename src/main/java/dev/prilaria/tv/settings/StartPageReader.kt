/*
 * Reads the saved `start_page` name from SharedPreferences and returns the matching StartPage, or
 * HOME when the name is missing or matches no entry.
 */
package dev.prilaria.tv.settings

import android.content.Context
import app.PrefsStore

class StartPageReader(val store: PrefsStore) {
    /** The "startup" preferences of [context]. */
    constructor(context: Context) : this(PrefsStore(context, "startup"))

    fun getStartPage(): StartPage {
        val name = store.prefs
            .getString("start_page", null)
        return StartPage.entries.firstOrNull { it.name == name } ?: StartPage.HOME
    }

    /** The start page, as MainActivity asks for it. */
    fun mode(): StartPage = getStartPage()

    fun setStartPage(page: StartPage) = store.putAll(mapOf("start_page" to page.name))
}
