package dev.prilaria.tv

import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class LoungeJobTest {
    /**
     * Settings > Phone remote shows a link code; a phone's setVideo, pause (sent after the event stream's normal end)
     * and stop drive the player, and the TV posts its state.
     */
    @Test
    fun phoneDrivesThePairedTv() = Remote().use { app ->
        fun phone(query: String) = URL(app.server.baseUrl() + "/standin/lounge" + query).readText()
        val code = Regex("\\d{3} \\d{3} \\d{3} \\d{3}")
        app.pick("Settings")
        app.key(KeyEvent.KEYCODE_DPAD_LEFT)
        repeat(2) { app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        assertEquals("Phone remote", app.focusedText())
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(10_000) { app.texts().any(code::matches) }
        val shown = app.texts().first(code::matches).replace(" ", "")
        assertTrue(phone(""), phone("").contains("\"pairingCode\":\"$shown\""))

        phone("/command?cmd=setVideo&videoId=stv00000002&currentTime=2")
        app.await(10_000) { "Five-minute omelette" in app.texts() }
        assertTrue(app.texts().toString(), "Five-minute omelette" in app.texts())
        val player = (app.activity as MainActivity).player!!.exoPlayer()!!
        app.await(5_000) { player.isPlaying }
        assertTrue(player.isPlaying)

        // The stand-in ends the event stream after its poll time; the TV reopens it on the same session and link code.
        val link = (app.activity as MainActivity).playbackController!!.session!!.connection!!
        val stream = link.backChannel
        val reopened = { link.backChannel.let { it != null && it !== stream } }
        app.await(40_000, reopened)
        assertTrue(reopened())
        assertTrue(phone(""), phone("").contains("\"pairingCode\":\"$shown\""))
        phone("/command?cmd=pause")
        app.await(5_000) { phone("").contains("\"state\":\"2\"") }
        assertFalse(player.isPlaying)
        assertTrue(phone(""), phone("").contains("\"videoId\":\"stv00000002\",\"state\":\"2\""))

        phone("/command?cmd=stop")
        app.await(5_000) { "Five-minute omelette" !in app.texts() }
        assertFalse(app.texts().toString(), "Five-minute omelette" in app.texts())
        assertTrue(app.texts().toString(), "Phone remote" in app.texts())
    }
}
