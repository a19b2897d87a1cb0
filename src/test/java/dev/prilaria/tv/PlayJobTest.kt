package dev.prilaria.tv

import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class PlayJobTest {
    /** A card of the Recommended grid opens the player, which plays and seeks; BACK returns to the feed. */
    @Test
    fun cardPlaysSeeksAndBackLeaves() = Remote().use { app ->
        app.key(KeyEvent.KEYCODE_DPAD_DOWN)
        val card = app.focusedText()
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.idle(2000)
        val title = app.texts().first()
        assertTrue("$title / $card", title.isNotEmpty() && title in card)
        val start = app.position()
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        val moved = app.position() - start
        assertTrue("moved $moved s", moved in 9..14)
        app.key(KeyEvent.KEYCODE_BACK)
        val back = app.texts()
        assertTrue(back.toString(), "Recommended" in back && title in back)
    }

    /** The watch intent opens the player on the named video. */
    @Test
    fun viewIntentPlaysVideo() = Remote(Intent(Intent.ACTION_VIEW, Uri.parse("prilaria://watch/stv00000001"))).use { app ->
        // The resume point is read off the main thread before the video loads.
        repeat(20) { if ("Sourdough from scratch" !in app.texts()) app.settle() }
        assertTrue(app.texts().toString(), "Sourdough from scratch" in app.texts())
        assertTrue(app.texts().toString(), app.texts().any { it.endsWith(" / 15:00") })
        app.key(KeyEvent.KEYCODE_BACK)
    }
}
