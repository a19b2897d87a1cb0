package dev.prilaria.tv

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class SearchJobTest {
    /**
     * The search key opens the search page; its Keyboard key hands typing to the query field, the
     * typed query brings suggestions from the stand-in's catalogue, and submitting it shows the
     * matching videos only.
     */
    @Test
    fun typedQueryShowsSuggestionsThenResults() = Remote().use { app ->
        app.key(KeyEvent.KEYCODE_SEARCH)
        repeat(3) { app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        assertTrue(app.focusedText(), app.focusedText() == "Keyboard")
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        val field = app.activity.window.decorView.findFocus() as EditText
        val input = field.onCreateInputConnection(EditorInfo())
        input.commitText("harbour", 1)
        app.await(10_000) { "harbour bridge reopens" in app.texts() }
        assertTrue(app.texts().toString(), "harbour bridge reopens" in app.texts())

        input.performEditorAction(EditorInfo.IME_ACTION_SEARCH)
        app.await(10_000) { "Harbour bridge reopens" in app.texts() }
        assertTrue(app.texts().toString(), "Harbour bridge reopens" in app.texts())
        val results = app.texts()
        assertTrue(results.toString(), "Videos" in results)
        assertFalse(results.toString(), "Braised leeks" in results)
    }

    /**
     * The filter sheet, set to videos under 4 minutes sorted by view count and closed with BACK, keeps
     * the choice: the video results reload with the short ones only, most viewed first.
     */
    @Test
    fun filterChoiceReloadsTheVideos() = Remote().use { app ->
        app.key(KeyEvent.KEYCODE_SEARCH)
        repeat(3) { app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        val input = app.activity.window.decorView.findFocus().onCreateInputConnection(EditorInfo())
        input.commitText("kettle", 1)
        input.performEditorAction(EditorInfo.IME_ACTION_SEARCH)
        app.await(10_000) { "Tomato soup, three ways" in app.texts() }
        assertTrue(app.texts().toString(), "Tomato soup, three ways" in app.texts())
        val filter = app.activity.findViewById<View>(R.id.filter)
        // Up from the second card reaches the filter button above it; along the tabs, each tab focused loads its own results.
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        app.key(KeyEvent.KEYCODE_DPAD_UP)
        assertTrue(app.focusedText(), filter.isFocused)
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        // Duration, Under 4 minutes; Sort by, View count.
        for (downs in listOf(1, 1, 2, 2)) {
            repeat(downs) { app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
            app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        }
        app.key(KeyEvent.KEYCODE_BACK)
        val grid = app.activity.findViewById<RecyclerView>(R.id.grid)
        fun titles() = (0 until grid.childCount).map(grid::getChildAt).sortedBy(grid::getChildAdapterPosition)
            .map { it.findViewById<TextView>(R.id.title).text.toString() }
        app.await(10_000) { "Tomato soup, three ways" !in titles() && titles().size == 4 }
        assertEquals(listOf("Braised leeks", "Lemon tart for beginners", "Knife skills basics", "Five-minute omelette"), titles())
        assertEquals("2", app.activity.findViewById<TextView>(R.id.filter_label).text.toString())
    }
}
