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
        app.await(3000) { "Deutsch" !in app.texts() && ("Welcome to Braised leeks." in app.texts() || "Let's get started." in app.texts()) }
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

    /** BACK in a player sheet closes just the sheet (a speed pick first closes its page) and playback goes on; BACK again stops. */
    @Test
    fun backClosesSheetThenPlayer() = Remote().use { app ->
        play(app, null)
        app.key(KeyEvent.KEYCODE_DPAD_UP)
        focusButton(app, "Playback settings")
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        repeat(4) { if (!app.focusedText().startsWith("Playback speed")) app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        repeat(4) { if (app.focusedText() != "1.5×") app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals("Playback speed 1.5×", app.focusedText())
        app.key(KeyEvent.KEYCODE_BACK)
        val at = app.position()
        repeat(6) { if (app.position() <= at) app.idle(500) }
        assertTrue(app.texts().toString(), "Applies to this video" !in app.texts() && app.position() > at)
        app.key(KeyEvent.KEYCODE_BACK)
        assertTrue(app.texts().toString(), "Recommended" in app.texts() && !app.activity.findViewById<View>(R.id.player).isShown)
    }

    /** The Quality button lists both heights; the picked 144p plays, as the codec row of Stats for nerds shows. */
    @Test
    fun qualityChoiceShowsInStats() = Remote().use { app ->
        play(app, null)
        app.key(KeyEvent.KEYCODE_DPAD_UP)
        focusButton(app, "Quality: Auto")
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(app.texts().toString(), app.texts().containsAll(listOf("240p10", "144p10")))
        repeat(3) { if (!app.focusedText().startsWith("144p10")) app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(3000) { "Quality" !in app.texts() }
        focusButton(app, "More")
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        repeat(12) { if (app.focusedText() != "Stats for nerds") app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(5000) { "avc1.42C00B" in app.texts() }
        val texts = app.texts()
        assertEquals(texts.toString(), "avc1.42C00B", texts[texts.indexOf("Codec") + 1])
        assertTrue(texts.toString(), texts.containsAll(listOf("Resolution", "Dropped frames", "Buffer", "Loudness")))
        app.key(KeyEvent.KEYCODE_BACK)
        app.key(KeyEvent.KEYCODE_BACK)
    }

    /** Moves right along the control overlay's buttons until the one labelled [label] has focus. */
    private fun focusButton(app: Remote, label: String) =
        repeat(8) { if (label !in app.texts()) app.key(KeyEvent.KEYCODE_DPAD_RIGHT) }

    /**
     * Signed in, More > Save to playlist > New playlist minimises the player and opens the name page; Create makes
     * the playlist with the playing video in it, as the library's Playlists tab shows.
     */
    @Test
    fun withAccountNewPlaylistFromMoreMenuHoldsPlayingVideo() = Remote().use { app ->
        app.accountButton()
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
        focusButton(app, "More")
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
        app.await(10_000) { app.playing() }
        val shown = app.texts().first()
        if (title != null) assertEquals(title, shown)
        return shown
    }
}
