package dev.prilaria.tv

import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class SegmentsJobTest {
    /** Seeking into the catalogue's sponsor segment (0:24 to 0:54) skips to its end and says so. */
    @Test
    fun sponsorSegmentIsSkipped() = watch("stv00000013", "Council budget explained") { app ->
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        repeat(3) { app.key(KeyEvent.KEYCODE_DPAD_RIGHT) }
        app.await(5000) { "Segment skipped" in app.texts() }
        assertTrue(app.texts().toString(), "Segment skipped" in app.texts())
        assertTrue(app.texts().toString(), app.position() >= 54)
    }

    /** The Chapters button lists the chapters; picking one jumps there and focus returns to the button. */
    @Test
    fun chapterListJumps() = watch("stv00000018", "Tactics: the high press") { app ->
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.key(KeyEvent.KEYCODE_DPAD_UP)
        repeat(6) { if (focusedId(app) != R.id.chapters) app.key(KeyEvent.KEYCODE_DPAD_RIGHT) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(app.texts().toString(), app.texts().containsAll(listOf("Intro", "Main part", "03:23")))
        app.key(KeyEvent.KEYCODE_DPAD_DOWN)
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(203, app.position())
        assertTrue(app.texts().toString(), "Main part" in app.texts())
        assertEquals(R.id.chapters, focusedId(app))
    }

    /** A card's Details page opens the video's comments from the catalogue. */
    @Test
    fun detailsShowComments() = Remote().use { app ->
        if (!app.focusedText().contains("Braised leeks")) app.key(KeyEvent.KEYCODE_DPAD_DOWN)
        val title = app.texts().first { it in app.focusedText() && it in titles }
        app.key(KeyEvent.KEYCODE_MENU)
        repeat(6) { if (app.focusedText() != "Details") app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(3000) { "Comments" in app.texts() }
        repeat(3) { if (app.focusedText() != "Comments") app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        val first = titles.getValue(title)
        app.await(3000) { first in app.texts() }
        assertTrue("$title: ${app.texts()}", first in app.texts())
    }

    /** Video titles of the catalogue, each with the text of its first comment. */
    private val titles = JsonParser.parseString(File("stubs/standin/catalogue.json").readText()).asJsonObject
        .getAsJsonArray("videos").map { it.asJsonObject }.filter { it.getAsJsonArray("comments").size() > 0 }
        .associate { it["title"].asString to it.getAsJsonArray("comments")[0].asJsonObject["text"].asString }

    private fun watch(id: String, title: String, steps: (Remote) -> Unit) =
        Remote(Intent(Intent.ACTION_VIEW, Uri.parse("prilaria://watch/$id"))).use { app ->
            app.await(10_000) { title in app.texts() && app.playing() }
            try { steps(app) } finally { app.key(KeyEvent.KEYCODE_BACK) }
        }

    private fun focusedId(app: Remote) = app.activity.window.decorView.findFocus()?.id
}
