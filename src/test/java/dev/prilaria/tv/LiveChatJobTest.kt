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
class LiveChatJobTest {
    /** The live video plays as live; its More menu opens the live chat, which shows the catalogue's messages and polls for more. */
    @Test
    fun liveVideoShowsItsChat() = Remote(Intent(Intent.ACTION_VIEW, Uri.parse("prilaria://watch/stvlive0001"))).use { app ->
        app.await(10_000) { "LIVE" in app.texts() }
        assertTrue(app.texts().toString(), "Live: Harbour cam, all day" in app.texts())
        // The controls hide; UP shows them with the buttons, the last of which is More.
        app.await(10_000) { "Live: Harbour cam, all day" !in app.texts() }
        app.key(KeyEvent.KEYCODE_DPAD_UP)
        repeat(8) { if ("More" !in app.texts()) app.key(KeyEvent.KEYCODE_DPAD_RIGHT) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        repeat(10) { if (app.focusedText() != "Live chat") app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(10_000) { "Ada: Good morning!" in app.texts() }
        val first = app.texts()
        assertTrue(first.toString(), "Live chat" in first && "Ada: Good morning!" in first && "Eli: Is that the ferry?" in first)
        assertTrue(first.toString(), "Fen: Yes, the 9:15" !in first)
        // The next page comes with the next poll, 3 s later.
        app.await(10_000) { "Fen: Yes, the 9:15" in app.texts() }
        assertTrue(app.texts().toString(), "Fen: Yes, the 9:15" in app.texts() && "Ada: Good morning!" in app.texts())
    }
}
