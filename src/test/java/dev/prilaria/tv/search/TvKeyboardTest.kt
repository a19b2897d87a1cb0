/*
 * Clicks TvKeyboard's keys and records which listener callbacks fire, to check typing, space,
 * delete, layout switching, search and system keys. It also checks the key texts of both layouts
 * and the label of the layout key.
 */
package dev.prilaria.tv.search

import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TvKeyboardTest {
    private val calls = ArrayList<String>()
    private val keyboard = TvKeyboard(RuntimeEnvironment.getApplication(), null).apply {
        // Each callback records the key action the test expects to trigger it, not its own name:
        // onLoadStart is "search", onLoadEnd is "delete", setBusy is "symbols", and so on.
        listener = object : SearchListener {
            override fun onLoadStart() { calls += "search" }
            override fun onLoadEnd() { calls += "delete" }
            override fun onQueryChanged(query: String) { calls += "type $query" }
            override fun setBusy(busy: Boolean) { calls += "symbols $busy" }
            override fun onSearchOpened() { calls += "clear" }
            override fun onSearchClosed() { calls += "voice" }
            override fun onError() { calls += "system" }
        }
    }

    @Test
    fun keysTypeDeleteSwitchLayoutAndSearch() {
        // The first key of the first letter row types "q".
        keyboard.keyRows[0][0].performClick()
        // Space reports just " ", so "type  " ends with that single space.
        keyboard.spaceKey.performClick()
        // The delete key is found by position: the eighth child of the third row under scope.
        val deleteKey = (keyboard.scope.getChildAt(2) as LinearLayout).getChildAt(7) as TextView
        deleteKey.performLongClick()
        keyboard.layoutKey.performClick()
        // After switching to symbols, the fourth key of the second row types ",".
        keyboard.keyRows[1][3].performClick()
        keyboard.searchKey.performClick()
        keyboard.systemKey.performClick()
        assertEquals(listOf("type q", "type  ", "delete", "symbols true", "type ,", "search", "system"), calls)
        // While symbols are shown, the layout key offers "ABC".
        assertEquals("ABC", keyboard.layoutKey.text.toString())
    }

    @Test
    fun switchingTwiceBringsTheLettersBack() {
        keyboard.layoutKey.performClick()
        // Each row's key texts, joined in order, must equal that layout's row string.
        assertEquals(TvKeyboard.SYMBOL_ROWS, keyboard.keyRows.map { row -> row.joinToString("") { it.text } })
        keyboard.layoutKey.performClick()
        assertEquals(TvKeyboard.LETTER_ROWS, keyboard.keyRows.map { row -> row.joinToString("") { it.text } })
        assertEquals(listOf("symbols true", "symbols false"), calls)
        // Back on letters, the layout key reads "?123" again.
        assertEquals("?123", keyboard.layoutKey.text.toString())
    }
}
