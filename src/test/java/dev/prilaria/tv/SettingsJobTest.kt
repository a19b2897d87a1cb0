package dev.prilaria.tv

import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class SettingsJobTest {
    /** Settings from the rail: down the rail to its last item, open it, then walk its categories. */
    @Test
    fun railOpensSettingsAndItsPages() = Remote().use { app ->
        app.key(KeyEvent.KEYCODE_DPAD_LEFT)
        repeat(6) { app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        assertEquals("Settings", app.focusedText())
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(app.texts().toString(), "Default quality" in app.texts())
        app.key(KeyEvent.KEYCODE_DPAD_LEFT)
        app.key(KeyEvent.KEYCODE_DPAD_DOWN)
        assertTrue(app.texts().toString(), "Start page" in app.texts())
        repeat(4) { app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        assertTrue(app.texts().toString(), "Check for update" in app.texts())
    }
}
