package dev.prilaria.tv

import android.content.Intent
import android.media.tv.TvContract
import android.net.Uri
import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
// The signed-in test runs last: the sign-in outlives a test in this JVM.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class PlayJobTest {
    /** A card of the Recommended grid opens the player, which plays and seeks; BACK returns to the feed. */
    @Test
    fun cardPlaysSeeksAndBackLeaves() = Remote().use { app ->
        app.key(KeyEvent.KEYCODE_DPAD_DOWN)
        val card = app.focusedText()
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        val title = app.texts().first()
        assertTrue("$title / $card", title.isNotEmpty() && title in card)
        app.await(10_000) { app.playing() }
        // The title strip may have hidden by now: up shows the controls, up again focuses the seek bar.
        app.key(KeyEvent.KEYCODE_DPAD_UP)
        val start = app.position()
        app.key(KeyEvent.KEYCODE_DPAD_UP)
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        val moved = app.position() - start
        assertTrue("moved $moved s", moved in 9..14)
        app.key(KeyEvent.KEYCODE_BACK)
        val back = app.texts()
        assertTrue(back.toString(), "Recommended" in back && title in back)
    }

    /** Fast-forward and rewind move the position one step each; it is played on from there, also after the controls hide. */
    @Test
    fun fastForwardAndRewindStep() = Remote().use { app ->
        app.key(KeyEvent.KEYCODE_DPAD_DOWN)
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(10_000) { app.playing() }
        app.key(KeyEvent.KEYCODE_DPAD_UP)
        val start = app.position()
        app.key(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)
        repeat(10) { if (app.position() <= start + 10) app.idle(500) }
        assertTrue("moved ${app.position() - start} s", app.position() - start in 11..13)
        val before = app.position()
        app.key(KeyEvent.KEYCODE_MEDIA_REWIND)
        repeat(10) { if (app.position() <= before - 10) app.idle(500) }
        app.key(KeyEvent.KEYCODE_DPAD_DOWN)
        app.key(KeyEvent.KEYCODE_DPAD_UP)
        assertTrue("moved ${app.position() - before} s", app.position() - before in -9..-6)
        app.key(KeyEvent.KEYCODE_BACK)
    }

    /** With Settings > Autoplay after single videos on, a video's end (reached with digit 9) counts down "Up next" and the next video plays. */
    @Test
    fun autoplayPlaysNextAtTheEnd() = Remote().use { app ->
        fun current() = (app.activity as MainActivity).player!!.currentVideo()?.title
        app.pick("Settings")
        repeat(20) { if (!app.focusedText().startsWith("Autoplay after single videos")) app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.pick("Home")
        repeat(2) { if ("Braised leeks" !in app.focusedText()) app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(10_000) { app.playing() }
        app.key(KeyEvent.KEYCODE_9)
        app.await(30_000) { app.texts().any { it.startsWith("Up next in") } }
        assertTrue(app.texts().toString(), app.texts().any { it.startsWith("Up next in") })
        app.await(30_000) { current() != "Braised leeks" && app.playing() }
        assertTrue("${current()}", current() != "Braised leeks" && app.playing())
        app.key(KeyEvent.KEYCODE_BACK)
    }

    /** The watch intent opens the player on the named video. */
    @Test
    fun viewIntentPlaysVideo() = Remote(Intent(Intent.ACTION_VIEW, Uri.parse("prilaria://watch/stv00000001"))).use { app ->
        // The resume point is read off the main thread before the video loads.
        app.await(10_000) { "Sourdough from scratch" in app.texts() }
        assertTrue(app.texts().toString(), "Sourdough from scratch" in app.texts())
        assertTrue(app.texts().toString(), app.texts().any { it.endsWith(" / 15:00") })
        app.key(KeyEvent.KEYCODE_BACK)
    }

    /**
     * A video over three minutes left past 30 s gets a "continue watching" program with its watch intent on the
     * launcher's Watch Next row; once finished (9 jumps to 90 %, then on to its end) the program is removed.
     */
    @Test
    fun leftVideoContinuesOnWatchNextUntilFinished() = Remote().use { app ->
        fun programs() = app.activity.contentResolver.query(TvContract.WatchNextPrograms.CONTENT_URI, arrayOf("intent_uri"), null, null, null)!!
            .use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }
        fun seconds() = (app.activity as MainActivity).player!!.exoPlayer()!!.currentPosition / 1000
        if ("Braised leeks" !in app.focusedText()) app.key(KeyEvent.KEYCODE_DPAD_DOWN)
        app.card("Tactics: the high press")
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(10_000) { app.playing() }
        repeat(3) { app.key(KeyEvent.KEYCODE_DPAD_RIGHT) }
        app.await(5000) { seconds() >= 30 }
        app.key(KeyEvent.KEYCODE_BACK)
        app.await(5000) { programs().isNotEmpty() }
        assertEquals(listOf("prilaria://watch/stv00000018"), programs())

        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.key(KeyEvent.KEYCODE_9)
        repeat(6) { app.key(KeyEvent.KEYCODE_DPAD_RIGHT) }
        app.await(5000) { seconds() >= 600 }
        app.key(KeyEvent.KEYCODE_BACK)
        app.await(5000) { programs().isEmpty() }
        assertEquals(emptyList<String>(), programs())
    }

    /**
     * Signed in, the player's More > Save to playlist > New playlist minimises the player and opens the name page;
     * Create makes the playlist with the playing video in it, as the library's Playlists tab shows.
     */
    @Test
    fun withAccountNewPlaylistFromMoreMenuHoldsPlayingVideo() = Remote().use { app ->
        app.signIn()
        if ("Braised leeks" !in app.focusedText()) app.key(KeyEvent.KEYCODE_DPAD_DOWN)
        app.card("Braised leeks")
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(10_000) { app.playing() }
        app.key(KeyEvent.KEYCODE_DPAD_UP)
        repeat(8) { if (app.activity.window.decorView.findFocus()?.id != R.id.more) app.key(KeyEvent.KEYCODE_DPAD_RIGHT) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        repeat(6) { if (app.focusedText() != "Save to playlist") app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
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
        // Right along the library's tabs until Playlists lists the new one.
        repeat(3) { if ("qw" !in app.texts()) { app.key(KeyEvent.KEYCODE_DPAD_RIGHT); app.await(2000) { "qw" in app.texts() } } }
        assertTrue(app.texts().toString(), "qw" in app.texts() && "1 videos" in app.texts())
        repeat(2) { app.key(KeyEvent.KEYCODE_MEDIA_STOP) }
    }
}
