/*
 * Keeps recent search terms under one key, read through store.l as SharedPreferences.
 */
package dev.prilaria.tv.search

import app.dispatch.j0_2

import android.content.SharedPreferences

/** The persisted search history — newline-joined, newest first, at most 10. */
class SearchHistory(val store: j0_2) {
    fun loadTerms(): List<String> =
        (store.l as SharedPreferences).getString(KEY, null)?.split('\n')?.filter { it.isNotBlank() } ?: emptyList()

    fun saveTerm(term: String) {
        // Collapsing whitespace also removes newlines, the separator, so a saved term never splits
        // in two on load.
        val normalized = term.trim().replace("\\s+".toRegex(), " ")
        if (normalized.isEmpty()) return
        // Moves a repeated term to the front: saving "cats" onto [dogs, cats] gives [cats, dogs].
        val updated = (listOf(normalized) + loadTerms().filterNot { it == normalized }).take(MAX_TERMS)
        store.x(mapOf(KEY to updated.joinToString("\n")))
    }

    companion object {
        private const val KEY = "terms"
        private const val MAX_TERMS = 10
    }
}
