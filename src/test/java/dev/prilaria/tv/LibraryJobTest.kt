package dev.prilaria.tv

import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import dev.prilaria.tv.ui.TabBar

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
// The signed-in test runs last: the sign-in outlives a test in this JVM.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class LibraryJobTest {
    /** A guest's Subscriptions section shows the all-channels column and its sign-in prompt. */
    @Test
    fun guestSubscriptionsAskForSignIn() = Remote().use { app ->
        app.pick("Subscriptions")
        val texts = app.texts()
        assertTrue(texts.toString(), "All channels" in texts)
        assertTrue(texts.toString(), "Sign in" in texts)
    }

    /** A guest's Library section opens on its tabs, History first, showing the (empty) local watch history. */
    @Test
    fun guestLibraryShowsTabs() = Remote().use { app ->
        app.pick("Library")
        val texts = app.texts()
        assertTrue(texts.toString(), "History" in texts && "Watch later" in texts)
        assertTrue(texts.toString(), "No watch history" in texts)
    }

    /** A guest's Watch later tab asks for sign-in instead of offering a retry. */
    @Test
    fun guestWatchLaterOffersSignIn() = Remote().use { app ->
        app.pick("Library")
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        val texts = app.texts()
        assertTrue(texts.toString(), "Sign in to see this" in texts && "Sign in" in texts && "Retry" !in texts)
    }

    /** A video played from the home feed is listed in the guest's History tab afterwards. */
    @Test
    fun historyListsWatchedVideo() = Remote().use { app ->
        app.key(KeyEvent.KEYCODE_DPAD_DOWN)
        val card = app.focusedText()
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(10_000) { app.playing() }
        app.key(KeyEvent.KEYCODE_BACK)
        app.pick("Library")
        val listed = { app.texts().any { it.length > 3 && it in card && it != "History" } }
        app.await(5000) { "No watch history" !in app.texts() && listed() }
        assertTrue("${app.texts()} / $card", "No watch history" !in app.texts() && listed())
    }

    /**
     * Signed in through the device code, the Watch later, Liked and Playlists tabs show the account's
     * lists as the stand-in keeps them (a video saved for later and one liked from a phone).
     */
    @Test
    fun signedInTabsShowAccountLists() = Remote().use { app ->
        app.accountButton()
        val code = app.texts().first { Regex("[A-Z]{3}-[A-Z]{3}-[A-Z]{3}").matches(it) }
        app.post("/activate", "user_code=$code&account=Sam Second")
        app.await(8000) { code !in app.texts() && "Braised leeks" in app.texts() }
        app.post("/youtubei/v1/browse/edit_playlist", """{"playlistId":"WL","actions":[{"action":"ACTION_ADD_VIDEO","addedVideoId":"stv00000001"}]}""")
        app.post("/youtubei/v1/like/like", """{"target":{"videoId":"stv00000004"}}""")
        app.pick("Library")
        app.tab("Watch later") { "Sourdough from scratch" in app.texts() }
        app.tab("Playlists") { "Watch later" in app.texts().drop(6) && "Liked videos" in app.texts() }
        app.tab("Liked") { "Lemon tart for beginners" in app.texts() }
    }

    /** Moves along the library's tab row (up to it from a list) until the tab [label] is selected, and waits until it [shows] its list. */
    private fun Remote.tab(label: String, shows: () -> Boolean) {
        val bar = activity.findViewById<TabBar>(R.id.tabs)
        val index = (0 until 6).first { bar.tabAt(it).text == label }
        repeat(10) {
            if (bar.selected != index) key(if (!bar.hasFocus()) KeyEvent.KEYCODE_DPAD_UP else if (bar.selected < index) KeyEvent.KEYCODE_DPAD_RIGHT else KeyEvent.KEYCODE_DPAD_LEFT)
        }
        assertEquals(label, bar.tabAt(bar.selected).text)
        await(5000, shows)
        assertTrue(texts().toString(), shows())
    }
}
