package dev.prilaria.tv

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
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

    /** Back from the second row of a channel's grid returns to its Videos tab, and a second Back leaves the channel. */
    @Test
    fun backFromChannelGridReturnsToItsTabs() = Remote().use { app ->
        app.firstCard()
        app.menu("Go to channel")
        app.await(5000) { "Sourdough from scratch" in app.focusedText() }
        app.key(KeyEvent.KEYCODE_DPAD_DOWN)
        app.key(KeyEvent.KEYCODE_BACK)
        app.await(3000) { app.focusedText() == "Videos" }
        assertEquals(app.texts().toString(), "Videos", app.focusedText())
        app.key(KeyEvent.KEYCODE_BACK)
        app.await(3000) { "Playlists" !in app.texts() }
        assertTrue(app.texts().toString(), "Playlists" !in app.texts() && "Braised leeks" in app.texts())
    }

    /** Signed in, the card menu's Save to Watch later puts the video on the library's Watch later tab. */
    @Test
    fun cardMenuSavesToWatchLater() = Remote().use { app ->
        app.accountButton()
        val code = app.texts().first { Regex("[A-Z]{3}-[A-Z]{3}-[A-Z]{3}").matches(it) }
        app.post("/activate", "user_code=$code&account=Sam Second")
        app.await(8000) { code !in app.texts() && "Braised leeks" in app.texts() }
        app.firstCard()
        app.menu("Save to Watch later")
        app.await(3000) { "Added to Watch later" in app.texts() }
        assertTrue(app.texts().toString(), "Added to Watch later" in app.texts())
        app.pick("Library")
        app.tab("Watch later") { "Braised leeks" in app.texts() }
    }

    /**
     * Signed in, a home card's menu offers Not interested, which drops the card and hides the video
     * on the stand-in, and the rows of its Tell us why panel: Don't recommend channel hides the
     * channel's videos.
     */
    @Test
    fun cardMenuTellsNotInterested() = Remote().use { app ->
        app.accountButton()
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

    /** Signed in (from the tests before), the channel header's subscribe button subscribes and then reads unsubscribe. */
    @Test
    fun channelHeaderSubscribes() = Remote().use { app ->
        app.firstCard()
        app.menu("Go to channel")
        app.await(5000) { "Playlists" in app.texts() }
        repeat(3) { if (app.activity.window.decorView.findFocus()?.id != R.id.channel_subscription) app.key(KeyEvent.KEYCODE_DPAD_UP) }
        assertEquals("subscribe", app.focusedText())
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(5000) { app.focusedText() == "unsubscribe" }
        assertTrue(app.state(), app.focusedText() == "unsubscribe" && "UCstandinCooking0000001x" in app.state())
    }

    /** The channel header's search shows the channel's videos that match the typed query, and no others. */
    @Test
    fun searchInsideChannelShowsItsMatches() = Remote().use { app ->
        app.firstCard()
        app.card("Weather week ahead")
        app.menu("Go to channel")
        app.await(5000) { "Council budget explained" in app.texts() }
        repeat(3) { app.key(KeyEvent.KEYCODE_DPAD_RIGHT) }
        app.key(KeyEvent.KEYCODE_DPAD_UP)
        if (app.activity.window.decorView.findFocus()?.id != R.id.channel_search) app.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(R.id.channel_search, app.activity.window.decorView.findFocus()?.id)
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(app.texts().toString(), "Search in Morning Ledger" in app.texts())
        repeat(3) { app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        (app.activity.window.decorView.findFocus() as EditText).onCreateInputConnection(EditorInfo()).commitText("night", 1)
        app.key(KeyEvent.KEYCODE_ENTER)
        app.await(5000) { "Election night recap" in app.texts() }
        val results = app.texts()
        assertTrue(results.toString(), "Results in Morning Ledger" in results && "Election night recap" in results)
        assertFalse(results.toString(), "Council budget explained" in results)
    }

    /** Play next on Lemon tart and Add to queue on Braised leeks put them right after the video played then: next plays Lemon tart, the queue sheet lists Braised leeks after it. */
    @Test
    fun playNextAndAddToQueueFollowThePlayingVideo() = Remote().use { app ->
        app.firstCard()
        app.menu("Add to queue")
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        app.menu("Play next")
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertTrue(app.focusedText(), app.focusedText().contains("Knife skills basics"))
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.key(KeyEvent.KEYCODE_MEDIA_NEXT)
        app.await(3000) { app.texts().firstOrNull() == "Lemon tart for beginners" }
        assertEquals(app.texts().toString(), "Lemon tart for beginners", app.texts().firstOrNull())
        app.key(KeyEvent.KEYCODE_DPAD_UP)
        repeat(4) { if (app.activity.window.decorView.findFocus()?.id != R.id.queue) app.key(KeyEvent.KEYCODE_DPAD_RIGHT) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        val order = app.texts().filter { it in listOf("Lemon tart for beginners", "Braised leeks", "Sourdough from scratch") }
        assertEquals(listOf("Lemon tart for beginners", "Braised leeks", "Sourdough from scratch"), order.distinct())
        repeat(2) { app.key(KeyEvent.KEYCODE_BACK) }
    }
}
