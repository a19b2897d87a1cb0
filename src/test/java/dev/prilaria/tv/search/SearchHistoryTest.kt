/*
 * Checks SearchHistory against the test application's context. Terms written by one instance are
 * read by new ones, newest first. Added terms are normalized, repeats replace the older entry,
 * blank input is ignored, and the list is capped at ten.
 */
package dev.prilaria.tv.search

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SearchHistoryTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun termsAreKeptNewestFirstAcrossInstances() {
        // A fresh instance for each call shows that terms outlive the instance that added them.
        SearchHistory(context).add("dogs")
        SearchHistory(context).add("cats")
        assertEquals(listOf("cats", "dogs"), SearchHistory(context).terms())
        SearchHistory(context).clear()
        assertEquals(emptyList<String>(), SearchHistory(context).terms())
    }

    @Test
    fun termsAreNormalizedDeduplicatedAndCappedAtTen() {
        val history = SearchHistory(context)
        for (i in 1..11) history.add("term $i")
        history.add("  term\n\t 5 ")
        // "  term\n\t 5 " normalizes to "term 5" and moves that term to the front; whitespace-only
        // input adds nothing.
        history.add(" \n ")
        // Eleven adds exceed the cap of ten, so "term 1", the oldest, is gone.
        assertEquals(listOf("term 5", "term 11", "term 10", "term 9", "term 8", "term 7", "term 6", "term 4", "term 3", "term 2"),
            history.terms())
    }
}
