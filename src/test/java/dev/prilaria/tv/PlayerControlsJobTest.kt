package dev.prilaria.tv

import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class PlayerControlsJobTest {
    /** Select pauses the playing video, and select on the overlay's play button plays it on. */
    @Test
    fun selectPausesAndPlays() = Remote().use { app ->
        play(app, null)
        app.await(10_000) { app.position() >= 1 }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.key(KeyEvent.KEYCODE_DPAD_UP)
        app.await(5000) { !app.playing() }
        val paused = app.position()
        app.await(3000) { app.position() != paused }
        assertEquals(paused, app.position())
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(10_000) { app.position() - paused >= 2 }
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
        // BACK closes the subtitles sheet, the second one stops the player.
        repeat(2) { app.key(KeyEvent.KEYCODE_BACK) }
    }

    /** Down in the player opens the related videos; picking one plays it. */
    @Test
    fun relatedVideoPlays() = Remote().use { app ->
        val first = play(app, null)
        app.await(10_000) { (app.activity as MainActivity).player!!.session?.relatedSupplied == true }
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

    /** Opens a card of the home feed (the one titled [title] in its first rows, else the focused one); returns its title. */
    private fun play(app: Remote, title: String?): String {
        app.key(KeyEvent.KEYCODE_DPAD_DOWN)
        if (title != null && title !in app.focusedText()) app.key(KeyEvent.KEYCODE_DPAD_UP)
        repeat(6) { if (title != null && title !in app.focusedText()) app.key(KeyEvent.KEYCODE_DPAD_RIGHT) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(10_000) { app.playing() }
        val shown = app.texts().first()
        if (title != null) assertEquals(title, shown)
        return shown
    }
}
