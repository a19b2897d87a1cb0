/*
 * Reads the saved `start_page` name from SharedPreferences and returns the matching StartPage, or
 * HOME when the name is missing or matches no entry.
 */
package dev.prilaria.tv.settings

import android.content.SharedPreferences
import app.dispatch.TaggedHolder

class StartPageReader(val store: TaggedHolder) {
    fun getStartPage(): StartPage {
        val name = (store.target as SharedPreferences)
            .getString("start_page", null)
        return StartPage.entries.firstOrNull { it.name == name } ?: StartPage.HOME
    }
}
