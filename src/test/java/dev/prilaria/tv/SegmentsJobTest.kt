package dev.prilaria.tv

import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import dev.prilaria.tv.ui.LabeledIcon
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
        // Three RIGHT presses seek forward from the start into the 0:24 to 0:54 segment, which the
        // player then skips.
        repeat(3) { app.key(KeyEvent.KEYCODE_DPAD_RIGHT) }
        app.await(5000) { "Segment skipped" in app.texts() }
        assertTrue(app.texts().toString(), "Segment skipped" in app.texts())
        // 54 seconds is the end of the segment, so the position must be at or past it.
        assertTrue(app.texts().toString(), app.position() >= 54)
    }

    /** The Chapters button lists the chapters; picking one jumps there and focus returns to the button. */
    @Test
    fun chapterListJumps() = watch("stv00000018", "Tactics: the high press") { app ->
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        // UP moves focus from playback to the button row. RIGHT is pressed only while Chapters
        // lacks focus, at most six times, so the number of buttons before it does not matter.
        app.key(KeyEvent.KEYCODE_DPAD_UP)
        repeat(6) { if (focusedId(app) != R.id.chapters) app.key(KeyEvent.KEYCODE_DPAD_RIGHT) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        // 03:23 is the start of the second chapter, which is 203 seconds, the position checked
        // after the jump.
        assertTrue(app.texts().toString(), app.texts().containsAll(listOf("Intro", "Main part", "03:23")))
        // DOWN moves from the first chapter to the second.
        app.key(KeyEvent.KEYCODE_DPAD_DOWN)
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(203, app.position())
        assertTrue(app.texts().toString(), "Main part" in app.texts())
        assertEquals(R.id.chapters, focusedId(app))
    }

    /**
     * A card's Details page pages its related grid to its end and opens the video's comments from
     * the catalogue; the first comment shows its reply count and select opens its replies, BACK
     * returns to the comments, and a cut-off long comment opens alone.
     */
    @Test
    fun detailsShowComments() = Remote().use { app ->
        if (!app.focusedText().contains("Braised leeks")) app.key(KeyEvent.KEYCODE_DPAD_DOWN)
        // Takes the screen text that is both in the focused card and a catalogue title with
        // comments, so later steps can look up its comments; first throws if there is none.
        val title = app.texts().first { it in app.focusedText() && it in titles }
        // MENU opens the card's menu, then DOWN is pressed until Details is focused, at most six
        // times.
        app.key(KeyEvent.KEYCODE_MENU)
        repeat(6) { if (app.focusedText() != "Details") app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(3000) { "Comments" in app.texts() }
        // Down the related grid to its last row: past its first page, it holds the header and every other catalogue video.
        fun focused() = app.activity.window.decorView.findFocus()
        // Walks up the parents of the focused view to the nearest RecyclerView, so grid() finds
        // whichever grid holds focus, or null outside any grid.
        fun grid() = generateSequence(focused() as View?) { it.parent as? View }.filterIsInstance<RecyclerView>().firstOrNull()
        // Twelve DOWN presses go past the first page. For example, a 20-video catalogue gives 19
        // related cards plus the header, 20 items.
        repeat(12) { app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        app.await(5000) { grid()?.adapter?.itemCount == videos }
        assertEquals(app.texts().toString(), videos, grid()?.adapter?.itemCount)
        val at = grid()!!.findContainingViewHolder(focused())!!.absoluteAdapterPosition
        // Focus must be in the last rows; with 20 items the position must be at least 16.
        assertTrue("$at of $videos", at >= videos - 4)
        // Back up to the Comments button, at most twelve presses.
        repeat(12) { if (app.focusedText() != "Comments") app.key(KeyEvent.KEYCODE_DPAD_UP) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        val comments = titles.getValue(title)
        val first = comments[0].asJsonObject["text"].asString
        val replies = comments[0].asJsonObject.getAsJsonArray("replies").map { it.asJsonObject["text"].asString }
        // The label is built from the first comment's replies array, for example "3 replies".
        val count = "${replies.size} replies"
        app.await(3000) { first in app.focusedText() && count in app.focusedText() }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        // Opening the replies lists them while focus stays on the first comment.
        app.await(3000) { app.texts().containsAll(replies) && first in app.focusedText() }
        assertTrue(app.texts().toString(), app.texts().containsAll(replies + count))
        app.key(KeyEvent.KEYCODE_DPAD_DOWN)
        assertTrue(app.focusedText(), replies[0] in app.focusedText())
        app.key(KeyEvent.KEYCODE_BACK)
        // BACK hides every reply and returns focus to the first comment.
        app.await(3000) { replies.none { it in app.texts() } && first in app.focusedText() }
        assertTrue(app.texts().toString(), "Comments" in app.texts() && count in app.focusedText())
        // The last comment in the catalogue is the long one; DOWN is pressed at most once per
        // comment until it is focused.
        val long = comments.last().asJsonObject["text"].asString
        repeat(comments.size()) { if (long !in app.focusedText()) app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        // Opened alone, the long comment replaces the list, so the first comment is gone from the
        // screen.
        app.await(3000) { first !in app.texts() && long in app.focusedText() }
        assertTrue(app.texts().toString(), first !in app.texts() && long in app.focusedText())
    }

    /**
     * OK on the ticked Sponsor row of Settings > Skip segments unticks it and drops it from the summary;
     * the sponsor segment (0:24 to 0:54) then plays through.
     */
    @Test
    fun untickedSponsorPlaysThrough() = Remote().use { app ->
        app.pick("Settings")
        // The Skip segments row's text lists the ticked categories, so finding "Sponsor" there
        // shows it starts ticked.
        repeat(30) { if (!app.focusedText().startsWith("Skip segments")) app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        assertTrue(app.focusedText(), app.focusedText().startsWith("Skip segments") && "Sponsor" in app.focusedText())
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        repeat(10) { if (app.focusedText() != "Sponsor") app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        // isActivated false on the focused row means Sponsor is now unticked.
        assertFalse(app.activity.window.decorView.findFocus().isActivated)
        app.key(KeyEvent.KEYCODE_BACK)
        assertFalse(app.focusedText(), "Sponsor" in app.focusedText())
        // Search, three DOWN presses to Keyboard, then the query is committed and submitted
        // through the input connection as a keyboard would do it.
        app.key(KeyEvent.KEYCODE_SEARCH)
        repeat(3) { app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.activity.window.decorView.findFocus().onCreateInputConnection(EditorInfo()).apply {
            commitText("council budget", 1)
            performEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        app.await(10_000) { "Council budget explained" in app.texts() }
        repeat(6) { if (!app.focusedText().contains("Council budget explained")) app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(10_000) { app.playing() }
        // The start position must be inside the segment, 24 to 50, so that three seconds of play
        // still end before 54.
        repeat(2) { app.key(KeyEvent.KEYCODE_DPAD_UP) }
        repeat(3) { app.key(KeyEvent.KEYCODE_DPAD_RIGHT) }
        val start = app.position()
        assertTrue("$start", start in 24..50)
        // Waits for at least three seconds of playback, then checks that the position stayed
        // before the segment's end and that no skip was reported.
        app.await(8000) { app.playing() && app.position() >= start + 3 }
        assertTrue(app.texts().toString(), app.position() in start + 3..53 && "Segment skipped" !in app.texts())
        app.key(KeyEvent.KEYCODE_BACK)
    }

    /** Signed in, the Details page's Like and then Dislike store the rating, and the buttons' words show it. */
    @Test
    fun detailsPageRatesTheVideo() = Remote().use { app ->
        app.signIn()
        // The first card may not be Braised leeks; one DOWN reaches it.
        if (!app.focusedText().contains("Braised leeks")) app.key(KeyEvent.KEYCODE_DPAD_DOWN)
        app.key(KeyEvent.KEYCODE_MENU)
        repeat(6) { if (app.focusedText() != "Details") app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        fun icon(id: Int) = app.activity.findViewById<LabeledIcon>(id)
        // The safe call covers the icon not yet existing; a focusable Like means the actions are
        // ready.
        app.await(5000) { icon(R.id.action_like)?.isFocusable == true }
        repeat(4) { if (!icon(R.id.action_like).isFocused) app.key(KeyEvent.KEYCODE_DPAD_RIGHT) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(5000) { icon(R.id.action_like).word == "Remove like" }
        // The stored state keys the rating by video id.
        assertTrue(app.state(), "\"likes\":{\"stv00000003\":\"LIKE\"}" in app.state())
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(5000) { icon(R.id.action_dislike).word == "Remove dislike" }
        assertTrue(app.state(), "\"likes\":{\"stv00000003\":\"DISLIKE\"}" in app.state())
        // Disliking replaces the like, so the Like button's word goes back to "Like".
        assertEquals("Like", icon(R.id.action_like).word)
    }

    /** The stand-in's catalogue videos. */
    private val catalogue = JsonParser.parseString(File("stubs/standin/catalogue.json").readText()).asJsonObject.getAsJsonArray("videos")

    /**
     * The item count expected in the related grid.
     */
    private val videos = catalogue.size()

    /** Video titles of the catalogue, each with its comments. */
    private val titles = catalogue.map { it.asJsonObject }.filter { it.getAsJsonArray("comments").size() > 0 }
        .associate { it["title"].asString to it.getAsJsonArray("comments") }

    private fun watch(id: String, title: String, steps: (Remote) -> Unit) =
        Remote(Intent(Intent.ACTION_VIEW, Uri.parse("prilaria://watch/$id"))).use { app ->
            app.await(10_000) { title in app.texts() && app.playing() }
            // BACK runs in finally, so the player is left even when a step fails, before use
            // closes the Remote.
            try { steps(app) } finally { app.key(KeyEvent.KEYCODE_BACK) }
        }

    /**
     * Null when no view holds focus.
     */
    private fun focusedId(app: Remote) = app.activity.window.decorView.findFocus()?.id
}
