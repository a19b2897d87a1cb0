package dev.prilaria.tv

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
// The signed-in tests run last: the sign-in outlives a test in this JVM (Remote.signInAfresh signs it out first).
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class LibraryJobTest {
    private val code = Regex("[A-Z]{3}-[A-Z]{3}-[A-Z]{3}")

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

    /** A guest's Watch later tab asks for sign-in instead of offering a retry; down reaches its Sign in button, which opens the sign-in page. */
    @Test
    fun guestWatchLaterOffersSignIn() = Remote().use { app ->
        app.pick("Library")
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        val texts = app.texts()
        assertTrue(texts.toString(), "Sign in to see this" in texts && "Sign in" in texts && "Retry" !in texts)
        app.key(KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals("Sign in", app.focusedText())
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(3000) { app.texts().any { code.matches(it) } }
        assertTrue(app.texts().toString(), app.texts().any { code.matches(it) })
    }

    /** A video played from the home feed is listed in the guest's History tab afterwards. */
    @Test
    fun historyListsWatchedVideo() = Remote().use { app ->
        val card = app.watchFirstCard()
        app.pick("Library")
        val listed = { app.texts().any { it.length > 3 && it in card && it != "History" } }
        app.await(5000) { "No watch history" !in app.texts() && listed() }
        assertTrue("${app.texts()} / $card", "No watch history" !in app.texts() && listed())
    }

    /** A History card's menu offers Remove from history, which takes the video off the tab. */
    @Test
    fun historyCardRemovesFromHistory() = Remote().use { app ->
        app.watchFirstCard()
        app.pick("Library")
        app.key(KeyEvent.KEYCODE_MENU)
        repeat(10) { if (app.focusedText() != "Remove from history") app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        assertEquals(app.texts().toString(), "Remove from history", app.focusedText())
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(3000) { "No watch history" in app.texts() }
        assertTrue(app.texts().toString(), "No watch history" in app.texts())
    }

    /** The Watch history button's sheet pauses the device's history and clears it, which empties the History tab. */
    @Test
    fun historySheetPausesAndClears() = Remote().use { app ->
        app.watchFirstCard()
        app.pick("Library")
        app.historySheet()
        assertTrue(app.texts().toString(), app.texts().containsAll(listOf("Watch history", "History kept on this device", "Clear watch history")))
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(app.texts().toString(), "Watch history is paused" in app.texts() && "Resume watch history" in app.texts())
        app.key(KeyEvent.KEYCODE_DPAD_DOWN)
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals("Clear all watch history", app.focusedText())
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(3000) { "No watch history" in app.texts() }
        assertTrue(app.texts().toString(), "No watch history" in app.texts())
    }

    /**
     * Signed in, Save to library on a channel's playlist (its page's Manage playlist sheet) saves it on the stand-in,
     * the sheet says so, and the library's Playlists tab lists it.
     */
    @Test
    fun signedInChannelPlaylistSaved() = Remote().use { app ->
        app.signInAfresh()
        if (!app.focusedText().contains("Braised leeks")) app.key(KeyEvent.KEYCODE_DPAD_DOWN)
        app.key(KeyEvent.KEYCODE_DPAD_CENTER, long = true)
        repeat(8) { if (app.focusedText() != "Go to channel") app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(5000) { "Playlists" in app.texts() }
        app.key(KeyEvent.KEYCODE_DPAD_UP)
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        app.await(3000) { app.focusedText().contains("Best of the year") }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(3000) { "Manage playlist" in app.texts() }
        // Up from the first row's last card reaches the header's Play and Manage playlist buttons.
        repeat(3) { app.key(KeyEvent.KEYCODE_DPAD_RIGHT) }
        app.key(KeyEvent.KEYCODE_DPAD_UP)
        repeat(2) { if (app.focusedText() != "Manage playlist") app.key(KeyEvent.KEYCODE_DPAD_RIGHT) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(3000) { app.focusedText() == "Save to library" }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(3000) { "\"savedPlaylists\":[\"PLstandinBestOf01\"]" in app.state() && "Saved to your library" in app.texts() }
        assertTrue(app.state() + app.texts(), "Saved to your library" in app.texts())
        app.key(KeyEvent.KEYCODE_BACK)
        app.pick("Library")
        app.tab("Playlists") { "Best of the year" in app.texts() }
    }

    /**
     * Signed in with a subscription, the Notifications tab lists the channel's uploads as video cards; hiding one
     * records it read on the stand-in (record_interactions) and drops its card, and selecting one plays its video.
     */
    @Test
    fun signedInNotificationsHideAndPlay() = Remote().use { app ->
        app.post("/youtubei/v1/subscription/subscribe", """{"channelIds":["UCstandinCooking0000001x"]}""")
        app.signInAfresh()
        app.pick("Library")
        app.tab("Notifications") { app.texts().any { it.startsWith("Kettle & Crumb uploaded: ") } }
        app.key(KeyEvent.KEYCODE_DPAD_DOWN)
        val card = app.texts().first { it.startsWith("Kettle & Crumb uploaded: ") && it in app.focusedText() }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER, long = true)
        repeat(10) { if (app.focusedText() != "Hide notification") app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(3000) { "\"notificationsRead\":[]" !in app.state() && card !in app.texts() }
        assertTrue(app.state(), "\"notificationsRead\":[]" !in app.state() && card !in app.texts())
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(10_000) { app.playing() }
        assertTrue(app.texts().toString(), app.playing())
    }

    /** Signed in, Rename playlist on a playlist's page renames it on the stand-in, and the library's Playlists tab lists the new name. */
    @Test
    fun signedInPlaylistRenamed() = Remote().use { app ->
        app.signInAfresh()
        app.post("/youtubei/v1/playlist/create", """{"title":"Picnic list"}""")
        app.manage("Picnic list", "Rename playlist")
        repeat(5) { if (app.focusedText() != "Keyboard") app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        val input = app.activity.window.decorView.findFocus().onCreateInputConnection(EditorInfo())
        input.commitText("2", 1)
        input.performEditorAction(EditorInfo.IME_ACTION_DONE)
        app.await(3000) { "Picnic list2" in app.state() && app.focusedText() == "Manage playlist" }
        app.key(KeyEvent.KEYCODE_BACK)
        app.await(3000) { "Picnic list2" in app.texts() }
        assertTrue(app.texts().toString(), "Picnic list2" in app.texts() && "Picnic list" !in app.texts())
    }

    /** Signed in, Delete playlist on a playlist's page deletes it on the stand-in, and the library's Playlists tab no longer lists it. */
    @Test
    fun signedInPlaylistDeleted() = Remote().use { app ->
        app.signInAfresh()
        app.post("/youtubei/v1/playlist/create", """{"title":"Picnic list"}""")
        app.manage("Picnic list", "Delete playlist")
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(3000) { "Picnic list" !in app.state() && "Manage playlist" !in app.texts() }
        assertTrue(app.state(), "Picnic list" !in app.state())
        app.tab("Playlists") { "Liked videos" in app.texts() && "Picnic list" !in app.texts() }
    }

    /**
     * Signed in through the device code, the Watch later, Liked and Playlists tabs show the account's
     * lists as the stand-in keeps them (a video saved for later and one liked from a phone); the account has no
     * uploads, so no My videos tab shows.
     */
    @Test
    fun signedInTabsShowAccountLists() = Remote().use { app ->
        app.signInAfresh()
        app.post("/youtubei/v1/browse/edit_playlist", """{"playlistId":"WL","actions":[{"action":"ACTION_ADD_VIDEO","addedVideoId":"stv00000001"}]}""")
        app.post("/youtubei/v1/like/like", """{"target":{"videoId":"stv00000004"}}""")
        app.pick("Library")
        app.tab("Watch later") { "Sourdough from scratch" in app.texts() }
        app.tab("Playlists") { "Watch later" in app.texts().drop(6) && "Liked videos" in app.texts() }
        app.tab("Liked") { "Lemon tart for beginners" in app.texts() }
        assertTrue(app.texts().toString(), "My videos" !in app.texts())
    }

    /**
     * Signed in, the Watch history sheet pauses and clears the account's history on the stand-in, and
     * the History tab empties.
     */
    @Test
    fun signedInWatchHistorySheetEditsTheAccountsHistory() = Remote().use { app ->
        app.signInBeside()
        app.watchFirstCard()
        app.pick("Library")
        app.historySheet()
        assertTrue(app.texts().toString(), "History of the signed-in account" in app.texts())
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(3000) { "\"historyPaused\":true" in app.state() }
        app.key(KeyEvent.KEYCODE_DPAD_DOWN)
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(3000) { "\"history\":[]" in app.state() && "No watch history" in app.texts() }
        assertTrue(app.state(), "\"history\":[]" in app.state() && "\"historyPaused\":true" in app.state())
        assertTrue(app.texts().toString(), "No watch history" in app.texts())
    }

    /** Signed in, a History card's Remove from history also takes the video off the account's history on the stand-in. */
    @Test
    fun signedInWatchedVideoRemovedFromTheAccountsHistory() = Remote().use { app ->
        app.signInBeside()
        app.watchFirstCard()
        app.pick("Library")
        app.await(3000) { "No watch history" !in app.texts() && "\"history\":[]" !in app.state() }
        app.key(KeyEvent.KEYCODE_MENU)
        repeat(10) { if (app.focusedText() != "Remove from history") app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(3000) { "\"history\":[]" in app.state() && "No watch history" in app.texts() }
        assertTrue(app.state(), "\"history\":[]" in app.state() && "No watch history" in app.texts())
    }

    /**
     * Signs Robin Tester in by the device code from the library's account button; signed in still
     * from a test before, the account page's Add account signs him in beside that account.
     */
    private fun Remote.signInBeside() {
        accountButton()
        if ("Add account" in texts()) {
            repeat(3) { if (focusedText() != "Add account") key(KeyEvent.KEYCODE_DPAD_DOWN) }
            key(KeyEvent.KEYCODE_DPAD_CENTER)
        }
        val shown = texts().first { code.matches(it) }
        post("/activate", "user_code=$shown&account=Robin Tester")
        await(8000) { shown !in texts() && "Braised leeks" in texts() }
    }

    /** Opens the library's playlist [title] from the Playlists tab and picks [action] in its Manage playlist sheet. */
    private fun Remote.manage(title: String, action: String) {
        pick("Library")
        tab("Playlists") { title in texts() }
        repeat(4) { if (title !in focusedText()) key(KeyEvent.KEYCODE_DPAD_RIGHT) }
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        await(3000) { focusedText() == "Manage playlist" }
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        await(3000) { action in texts() }
        repeat(3) { if (focusedText() != action) key(KeyEvent.KEYCODE_DPAD_DOWN) }
        key(KeyEvent.KEYCODE_DPAD_CENTER)
    }

    /** Plays the home feed's first card for a few seconds and goes back; returns the card's text. */
    private fun Remote.watchFirstCard(): String {
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        val card = focusedText()
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        await(10_000) { playing() }
        key(KeyEvent.KEYCODE_BACK)
        return card
    }

    /** Selects the library's Watch history button and waits for its sheet's rows. */
    private fun Remote.historySheet() {
        val button = activity.findViewById<View>(R.id.manage_history)
        val header = button.parent as View
        repeat(20) { if (!button.hasFocus()) key(if (header.hasFocus()) KeyEvent.KEYCODE_DPAD_RIGHT else KeyEvent.KEYCODE_DPAD_UP) }
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        await(3000) { "Pause watch history" in texts() }
    }
}
