package dev.prilaria.tv

import android.view.KeyEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
// The signed-in test runs last: the sign-in outlives a test in this JVM.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class PlayerControlsJobTest {
    /** Select pauses the playing video, and select on the overlay's play button plays it on. */
    @Test
    fun selectPausesAndPlays() = Remote().use { app ->
        play(app, null)
        app.idle(2000)
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.idle(1000)
        app.key(KeyEvent.KEYCODE_DPAD_UP)
        val paused = app.position()
        app.idle(3000)
        assertEquals(paused, app.position())
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.idle(3000)
        assertTrue(app.texts().toString(), app.position() - paused >= 2)
        app.key(KeyEvent.KEYCODE_BACK)
    }

    /** The subtitles button of the control overlay lists the captions; picking English shows them. */
    @Test
    fun subtitleChoiceShowsCaptions() = Remote().use { app ->
        play(app, "Braised leeks")
        app.key(KeyEvent.KEYCODE_DPAD_UP)
        repeat(4) { if ("Subtitles" !in app.texts()) app.key(KeyEvent.KEYCODE_DPAD_RIGHT) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(app.texts().toString(), app.texts().containsAll(listOf("Off", "English", "Deutsch")))
        app.key(KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals("English", app.focusedText())
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(3000) { "Welcome to Braised leeks." in app.texts() || "Let's get started." in app.texts() }
        val texts = app.texts()
        assertTrue(texts.toString(), "Welcome to Braised leeks." in texts || "Let's get started." in texts)
        app.key(KeyEvent.KEYCODE_BACK)
    }

    /** Down in the player opens the related videos; picking one plays it. */
    @Test
    fun relatedVideoPlays() = Remote().use { app ->
        val first = play(app, null)
        app.key(KeyEvent.KEYCODE_DPAD_DOWN)
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        val pick = app.focusedText()
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(3000) { app.texts().any { it.endsWith(" / " + pick.substringBefore(' ')) } }
        val playing = app.texts().filter { it in pick }
        assertTrue("$playing / $pick", playing.any { it.length > 6 && pick.contains(it) })
        assertNotEquals(first, pick)
        assertTrue(app.texts().toString(), app.texts().any { it.matches(Regex("00:0\\d / .*")) })
        app.key(KeyEvent.KEYCODE_BACK)
    }

    /**
     * Signed in, More > Save to playlist > New playlist minimises the player and opens the name page; Create makes
     * the playlist with the playing video in it, as the library's Playlists tab shows.
     */
    @Test
    fun withAccountNewPlaylistFromMoreMenuHoldsPlayingVideo() = Remote().use { app ->
        app.pick("Library")
        repeat(10) { if (app.activity.window.decorView.findFocus()?.id != R.id.account) app.key(KeyEvent.KEYCODE_DPAD_RIGHT) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        val code = app.texts().first { Regex("[A-Z]{3}-[A-Z]{3}-[A-Z]{3}").matches(it) }
        app.post("/activate", "user_code=$code&account=Sam Second")
        app.await(8000) { code !in app.texts() && "Braised leeks" in app.texts() }
        play(app, "Braised leeks")
        more(app, "Save to playlist")
        app.key(KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals("New playlist", app.focusedText())
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        repeat(10) { if (app.focusedText() != "Create") app.key(if (app.focusedText().length == 1) KeyEvent.KEYCODE_DPAD_DOWN else KeyEvent.KEYCODE_DPAD_RIGHT) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(3000) { ShadowToast.getTextOfLatestToast() == "Added to the playlist" }
        app.key(KeyEvent.KEYCODE_BACK)
        app.pick("Library")
        app.key(KeyEvent.KEYCODE_DPAD_UP)
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        app.await(3000) { "qw" in app.texts() }
        assertTrue(app.texts().toString(), "qw" in app.texts() && "1 videos" in app.texts())
        repeat(2) { app.key(KeyEvent.KEYCODE_MEDIA_STOP) }
    }

    /** More > Minimize leaves the small window over the feed; the rail's Now playing brings the player back full size with its controls. */
    @Test
    fun nowPlayingExpandsMiniPlayer() = Remote().use { app ->
        val title = play(app, null)
        more(app, "Minimize")
        assertTrue(app.texts().toString(), "Recommended" in app.texts())
        app.pick("Now playing")
        val texts = app.texts()
        assertTrue(texts.toString(), title in texts && "Recommended" !in texts && app.activity.findViewById<View>(R.id.buttons).isShown)
        app.key(KeyEvent.KEYCODE_BACK)
    }

    /** Brings up the controls, opens their More menu and picks [row] from it. */
    private fun more(app: Remote, row: String) {
        app.key(KeyEvent.KEYCODE_DPAD_UP)
        repeat(8) { if (app.activity.window.decorView.findFocus()?.id != R.id.more) app.key(KeyEvent.KEYCODE_DPAD_RIGHT) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        repeat(10) { if (app.focusedText() != row) app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        assertEquals(app.texts().toString(), row, app.focusedText())
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
    }

    /** Opens a card of the home feed (the one titled [title] in its first rows, else the focused one); returns its title. */
    private fun play(app: Remote, title: String?): String {
        app.key(KeyEvent.KEYCODE_DPAD_DOWN)
        if (title != null && title !in app.focusedText()) app.key(KeyEvent.KEYCODE_DPAD_UP)
        repeat(6) { if (title != null && title !in app.focusedText()) app.key(KeyEvent.KEYCODE_DPAD_RIGHT) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.idle(1000)
        val shown = app.texts().first()
        if (title != null) assertEquals(title, shown)
        return shown
    }
}
