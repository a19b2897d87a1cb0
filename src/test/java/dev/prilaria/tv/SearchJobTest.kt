package dev.prilaria.tv

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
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
}
