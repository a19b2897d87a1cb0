package dev.prilaria.tv

import android.view.KeyEvent
import android.view.View
import dev.prilaria.tv.ui.LabeledIcon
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

    /** Up from the buttons and a closed Subtitles sheet leave focus in the expanded player, the sheet's on its opener. */
    @Test
    fun focusStaysInExpandedPlayer() = Remote().use { app ->
        play(app, "Braised leeks")
        val player = app.activity.findViewById<View>(R.id.player)
        val overlays = app.activity.findViewById<View>(R.id.overlay_host)
        fun assertInPlayer() {
            var view: Any? = app.activity.window.decorView.findFocus()
            while (view is View && view !== player && view !== overlays) view = view.parent
            assertTrue("${app.activity.window.decorView.findFocus()}", view === player || view === overlays)
        }
        app.key(KeyEvent.KEYCODE_DPAD_UP)
        focusButton(app, "Subtitles")
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.key(KeyEvent.KEYCODE_DPAD_DOWN)
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(3000) { "Deutsch" !in app.texts() }
        assertEquals(R.id.subtitles, app.activity.window.decorView.findFocus()?.id)
        repeat(4) { app.key(KeyEvent.KEYCODE_DPAD_RIGHT); assertInPlayer() }
        repeat(2) { app.key(KeyEvent.KEYCODE_DPAD_UP); assertInPlayer() }
        app.key(KeyEvent.KEYCODE_BACK)
    }

    /** More > Picture size > 4:3 narrows the video frame at once, and the next video keeps it. */
    @Test
    fun pictureSizeAppliesAndStays() = Remote().use { app ->
        val first = play(app, "Braised leeks")
        app.await(10_000) { (app.activity as MainActivity).player!!.session?.relatedSupplied == true }
        app.key(KeyEvent.KEYCODE_DPAD_UP)
        focusButton(app, "More")
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        repeat(12) { if (app.focusedText() != "Picture size") app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        repeat(4) { if (app.focusedText() != "4:3") app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        val frame = app.activity.findViewById<View>(R.id.video_frame)
        app.await(3000) { frame.width * 3 == frame.height * 4 }
        assertEquals("${frame.width}x${frame.height}", frame.height * 4, frame.width * 3)
        app.key(KeyEvent.KEYCODE_MEDIA_NEXT)
        app.await(10_000) { app.texts().first() != first && app.playing() }
        assertNotEquals(first, app.texts().first())
        assertEquals("${frame.width}x${frame.height}", frame.height * 4, frame.width * 3)
        app.key(KeyEvent.KEYCODE_BACK)
    }

    /** Moves right along the control overlay's buttons until the one labelled [label] has focus. */
    private fun focusButton(app: Remote, label: String) =
        repeat(8) { if (label !in app.texts()) app.key(KeyEvent.KEYCODE_DPAD_RIGHT) }

    /**
     * As a guest, the More menu's Like opens the sign-in page and, once approved, stores the like.
     * Played again, the menu reads the stored like: Remove like takes it back, Like stores it again.
     * Save to Watch later saves the playing video. The control row's buttons show their words.
     */
    @Test
    fun moreMenuRatesAndSavesToWatchLater() = Remote().use { app ->
        play(app, "Braised leeks")
        more(app, "Like")
        app.approveShownCode()
        app.await(8000) { "\"likes\":{\"stv00000003\":\"LIKE\"}" in app.state() }
        assertTrue(app.state(), "\"likes\":{\"stv00000003\":\"LIKE\"}" in app.state())
        app.await(8000) { "Braised leeks" in app.texts() }
        play(app, "Braised leeks")
        app.key(KeyEvent.KEYCODE_DPAD_UP)
        repeat(8) { if (app.activity.window.decorView.findFocus()?.id != R.id.more) app.key(KeyEvent.KEYCODE_DPAD_RIGHT) }
        val icon = app.activity.findViewById<View>(R.id.more).findViewById<LabeledIcon>(R.id.icon)
        assertTrue("${icon.word} ${icon.width}x${icon.height}", icon.word == "More" && icon.width > icon.height)
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(5000) { "Remove like" in app.texts() }
        repeat(3) { if (app.focusedText() != "Remove like") app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(5000) { app.focusedText() == "Like" }
        assertTrue(app.state(), "\"likes\":{}" in app.state())
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(5000) { app.focusedText() == "Remove like" }
        assertTrue(app.state(), "\"likes\":{\"stv00000003\":\"LIKE\"}" in app.state())
        app.key(KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals("Save to Watch later", app.focusedText())
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(5000) { "Added to Watch later" in app.texts() }
        assertTrue(app.state(), "\"watchLater\":[\"stv00000003\"]" in app.state())
        repeat(2) { if (app.activity.findViewById<View>(R.id.player).isShown) app.key(KeyEvent.KEYCODE_BACK) }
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
