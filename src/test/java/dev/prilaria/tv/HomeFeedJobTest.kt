package dev.prilaria.tv

import android.graphics.Rect
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import dev.prilaria.tv.browse.VideoGrid
import dev.prilaria.tv.ui.TabBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class HomeFeedJobTest {
    /** Moves along the home tabs as a remote does (up to the tabs, then along them) until tab [index] is selected. */
    private fun Remote.tab(index: Int) {
        val tabs = activity.findViewById<TabBar>(R.id.tabs)
        repeat(12) {
            if (tabs.selected != index) {
                key(if (!tabs.hasFocus()) KeyEvent.KEYCODE_DPAD_UP else if (tabs.selected < index) KeyEvent.KEYCODE_DPAD_RIGHT else KeyEvent.KEYCODE_DPAD_LEFT)
            }
        }
        assertEquals(index, tabs.selected)
    }

    /** The first shown view under the window that matches [test]. */
    private fun Remote.shown(test: (View) -> Boolean): View? {
        fun find(v: View): View? = if (!v.isShown) null else v.takeIf(test)
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(activity.window.decorView)
    }

    /** The columns of the shown video grid. */
    private fun Remote.columns() = (shown { it is VideoGrid } as VideoGrid).gridLayout.spanCount

    /** Signed out, each home tab shows its own videos from the stand-in (Podcasts too); a card left by focus keeps its picture. */
    @Test
    fun eachHomeTabShowsItsOwnCards() = Remote().use { app ->
        if (!app.focusedText().contains("Braised leeks")) app.key(KeyEvent.KEYCODE_DPAD_DOWN)
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        val first = app.shown { (it as? TextView)?.text?.toString() == "Braised leeks" }!!.parent as View
        assertTrue(first.findViewById<View>(R.id.cover).isShown)
        val cards = listOf("Live: Harbour cam, all day", "Piano for a rainy morning", "Building a retro console",
            "Council budget explained", "Cup final highlights", "Talk at the long table")
        cards.forEachIndexed { i, card ->
            app.tab(i + 1)
            app.await(5000) { card in app.texts() }
            assertTrue(app.texts().toString(), card in app.texts() && "Braised leeks" !in app.texts())
        }
    }

    /** A tab whose feed cannot be loaded shows the grid's error panel with its Retry button. */
    @Test
    fun failedTabShowsTheErrorPanel() = Remote().use { app ->
        app.server.stop()
        app.tab(5)
        app.await(5000) { "Retry" in app.texts() }
        assertTrue(app.texts().toString(), "No connection" in app.texts())
        assertTrue(app.shown { (it as? TextView)?.text?.toString() == "Retry" }!!.getGlobalVisibleRect(Rect()))
    }

    /** Grid columns = 3 in Settings gives 3 cards a row on Home, on a channel page and on a playlist page. */
    @Test
    fun gridColumnsSettingShapesTheGrids() = Remote().use { app ->
        app.pick("Settings")
        app.key(KeyEvent.KEYCODE_DPAD_LEFT)
        app.key(KeyEvent.KEYCODE_DPAD_DOWN)
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        repeat(10) { if (!app.focusedText().startsWith("Grid columns")) app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        repeat(6) { if (app.focusedText() != "3 columns") app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.pick("Home")
        app.await(5000) { "Braised leeks" in app.texts() }
        assertEquals(3, app.columns())
        app.key(KeyEvent.KEYCODE_DPAD_CENTER, long = true)
        repeat(8) { if (app.focusedText() != "Go to channel") app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(5000) { "Playlists" in app.texts() }
        assertEquals(3, app.columns())
        repeat(6) {
            if ("Best of the year" !in app.texts()) app.key(if (app.focusedText() == "Videos") KeyEvent.KEYCODE_DPAD_RIGHT else KeyEvent.KEYCODE_DPAD_UP)
        }
        if (!app.focusedText().contains("Best of the year")) app.key(KeyEvent.KEYCODE_DPAD_DOWN)
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(5000) { "Night train to the coast" in app.texts() }
        assertEquals(app.texts().toString(), 3, app.columns())
    }
}
