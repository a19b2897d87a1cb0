package dev.prilaria.tv

import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class LoungeRelinkJobTest {
    /** After the activity is recreated, switching the phone remote on again binds the same screen, and the phone still drives it. */
    @Test
    fun recreatedTvRelinksTheSameScreen() = Remote().use { app ->
        fun phone(query: String) = URL(app.server.baseUrl() + "/standin/lounge" + query).readText()
        fun switchOn() {
            app.pick("Settings")
            app.key(KeyEvent.KEYCODE_DPAD_LEFT)
            repeat(2) { app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
            app.key(KeyEvent.KEYCODE_DPAD_RIGHT)
            app.key(KeyEvent.KEYCODE_DPAD_CENTER)
            // await gives up after 10 s without failing, so a code that never shows is only caught
            // by the assertions that follow.
            app.await(10_000) { app.texts().any(Regex("\\d{3} \\d{3} \\d{3} \\d{3}")::matches) }
        }
        switchOn()
        app.activity.recreate()
        // settle runs the main looper until it is quiet, so the recreated activity exists and
        // Remote.activity points to it before the rail is driven.
        app.settle()
        switchOn()
        // Counts "screenId" in the raw JSON: 1 means the second switch-on rebound the same screen,
        // while 2 would mean a second screen was added.
        assertEquals(phone(""), 1, Regex("\"screenId\"").findAll(phone("")).count())

        phone("/command?cmd=setVideo&videoId=stv00000002&currentTime=2")
        app.await(10_000) { "Five-minute omelette" in app.texts() }
        assertTrue(app.texts().toString(), "Five-minute omelette" in app.texts())
    }
}
