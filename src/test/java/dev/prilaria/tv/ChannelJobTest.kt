package dev.prilaria.tv

import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
// The signed-in tests run after the guest's: the sign-in outlives a test in this JVM.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class ChannelJobTest {
    /** Focus on the home feed's first card, "Braised leeks" of Kettle & Crumb (the start focuses it, or the tabs above it). */
    private fun Remote.firstCard() {
        if (!focusedText().contains("Braised leeks")) key(KeyEvent.KEYCODE_DPAD_DOWN)
        assertTrue(focusedText(), focusedText().contains("Braised leeks"))
    }

    /** Holds select on the focused card for its menu and picks [action] from it. */
    private fun Remote.menu(action: String) {
        key(KeyEvent.KEYCODE_DPAD_CENTER, long = true)
        var n = 0
        while (focusedText() != action && n++ < 8) key(KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals(texts().toString(), action, focusedText())
        key(KeyEvent.KEYCODE_DPAD_CENTER)
    }

    /** The card menu's Go to channel opens the channel page with its Videos and Playlists tabs; a video of it plays. */
    @Test
    fun cardMenuOpensChannelAndItsVideo() = Remote().use { app ->
        app.firstCard()
        app.menu("Go to channel")
        app.await(5000) { "Playlists" in app.texts() }
        val texts = app.texts()
        assertTrue(texts.toString(), texts.containsAll(listOf("Kettle & Crumb", "Videos", "Playlists", "Sourdough from scratch")))
        assertTrue(app.focusedText(), app.focusedText().contains("Sourdough from scratch"))
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        val playing = app.texts()
        assertTrue(playing.toString(), "Sourdough from scratch" in playing && "00:00 / 15:00" in playing)
        assertFalse(playing.toString(), "Playlists" in playing)
    }

    /** Signed in, the card menu's Save to Watch later puts the video on the library's Watch later tab. */
    @Test
    fun cardMenuSavesToWatchLater() = Remote().use { app ->
        app.pick("Library")
        var n = 0
        while (app.activity.window.decorView.findFocus()?.id != R.id.account && n++ < 10) app.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        val code = app.texts().first { Regex("[A-Z]{3}-[A-Z]{3}-[A-Z]{3}").matches(it) }
        app.post("/activate", "user_code=$code&account=Sam Second")
        app.await(8000) { code !in app.texts() && "Braised leeks" in app.texts() }
        app.firstCard()
        app.menu("Save to Watch later")
        app.await(3000) { "Added to Watch later" in app.texts() }
        assertTrue(app.texts().toString(), "Added to Watch later" in app.texts())
        app.pick("Library")
        assertTrue(app.texts().toString(), "No watch history" in app.texts())
        app.key(KeyEvent.KEYCODE_DPAD_UP)
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        app.await(3000) { "Braised leeks" in app.texts() }
        assertTrue(app.texts().toString(), "Braised leeks" in app.texts() && "No watch history" !in app.texts())
    }

    /**
     * Signed in, a home card's menu offers Not interested, which drops the card and hides the video
     * on the stand-in, and the rows of its Tell us why panel: Don't recommend channel hides the
     * channel's videos.
     */
    @Test
    fun cardMenuTellsNotInterested() = Remote().use { app ->
        app.pick("Library")
        app.activity.findViewById<android.view.View>(R.id.account).requestFocus()
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        // Signed in still from the test before: a second account signs in beside it.
        if ("Add account" in app.texts()) {
            app.key(KeyEvent.KEYCODE_DPAD_DOWN)
            app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        }
        val code = app.texts().first { Regex("[A-Z]{3}-[A-Z]{3}-[A-Z]{3}").matches(it) }
        app.post("/activate", "user_code=$code&account=Robin Tester")
        app.await(8000) { code !in app.texts() && "Braised leeks" in app.texts() }
        app.firstCard()
        app.menu("Not interested")
        app.await(3000) { "Braised leeks" !in app.texts() }
        val hidden = { URL(app.server.baseUrl() + "/standin/state").readText().substringAfter("\"hidden\":").substringBefore("]") }
        assertTrue(hidden(), "Braised leeks" !in app.texts() && "stv00000003" in hidden())
        assertTrue(app.focusedText(), app.focusedText().contains("Kettle & Crumb"))
        app.key(KeyEvent.KEYCODE_DPAD_CENTER, long = true)
        app.await(3000) { "Don't recommend channel" in app.texts() }
        repeat(9) { if (app.focusedText() != "Don't recommend channel") app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(3000) { "stv00000001" in hidden() }
        assertTrue(hidden(), "stv00000001" in hidden())
    }
}
