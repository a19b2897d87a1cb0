/*
 * Keeps recent search terms under one key of the "search_history" preferences.
 */
package dev.prilaria.tv.search

import android.content.Context
import app.PrefsStore

/** The persisted search history — newline-joined, newest first, at most 10. */
class SearchHistory(val store: PrefsStore) {
    /** The "search_history" preferences of [context]. */
    constructor(context: Context) : this(PrefsStore(context, "search_history"))

    fun terms(): List<String> = loadTerms()

    fun add(term: String) = saveTerm(term)

    fun clear() = store.putAll(mapOf(KEY to ""))

    fun loadTerms(): List<String> =
        store.prefs.getString(KEY, null)?.split('\n')?.filter { it.isNotBlank() } ?: emptyList()

    fun saveTerm(term: String) {
        // Collapsing whitespace also removes newlines, the separator, so a saved term never splits
        // in two on load.
        val normalized = term.trim().replace("\\s+".toRegex(), " ")
        if (normalized.isEmpty()) return
        // Moves a repeated term to the front: saving "cats" onto [dogs, cats] gives [cats, dogs].
        val updated = (listOf(normalized) + loadTerms().filterNot { it == normalized }).take(MAX_TERMS)
        store.putAll(mapOf(KEY to updated.joinToString("\n")))
    }

    companion object {
        private const val KEY = "terms"
        private const val MAX_TERMS = 10
    }
}
