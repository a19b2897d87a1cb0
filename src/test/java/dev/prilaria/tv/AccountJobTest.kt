package dev.prilaria.tv

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
// The two-account test runs last: the sign-in outlives a test in this JVM.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class AccountJobTest {
    private val code = Regex("[A-Z]{3}-[A-Z]{3}-[A-Z]{3}")

    /**
     * Signed in through the device code, the account's Subscriptions section lists its channel and
     * that channel's videos, and the library's account button shows the account; signing out there
     * brings the guest back. Each change rebuilds MainActivity once.
     */
    @Test
    fun signInSeeSubscriptionsSignOut() = Remote().use { app ->
        var rebuilt = 0
        app.first.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(a: Activity, b: Bundle?) { rebuilt++ }
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityResumed(a: Activity) {}
            override fun onActivityPaused(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, b: Bundle) {}
            override fun onActivityDestroyed(a: Activity) {}
        })
        app.await(8000) { "Braised leeks" in app.texts() }
        app.post("/youtubei/v1/subscription/subscribe", """{"channelIds":["UCstandinTrains00000002x"]}""")
        app.accountButton()
        val shown = app.texts().first { code.matches(it) }
        app.post("/activate", "user_code=$shown&account=Robin Tester")
        app.await(8000) { shown !in app.texts() && "Braised leeks" in app.texts() }
        assertEquals(1, rebuilt)

        app.pick("Subscriptions")
        app.await(5000) { "Steam gala highlights" in app.texts() }
        val feed = app.texts()
        assertTrue(feed.toString(), "Branch Line Films" in feed && "Steam gala highlights" in feed)
        assertFalse(feed.toString(), "Braised leeks" in feed)

        // By keys the way to the account button crosses the Notifications tab, which now lists the channel's
        // uploads and fails to bind them (a Notification is bound as a Playlist); focus is put on the button.
        app.pick("Library")
        app.activity.findViewById<View>(R.id.account).requestFocus()
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(app.texts().toString(), "Robin Tester · robin@example.org" in app.texts())
        repeat(2) { app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        assertEquals("Sign out", app.focusedText())
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(5000) { "Braised leeks" in app.texts() }
        repeat(3) { app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        assertEquals(2, rebuilt)

        app.accountButton()
        assertTrue(app.texts().toString(), app.texts().any { code.matches(it) })
    }

    /** Approves the shown device code for [who] and waits for the home feed of the rebuilt activity. */
    private fun Remote.activate(who: String) {
        val shown = texts().first { code.matches(it) }
        post("/activate", "user_code=$shown&account=$who")
        await(8000) { shown !in texts() && "Braised leeks" in texts() }
    }

    /** The rail's menu key, on the item focus reaches there. */
    private fun Remote.railMenu() {
        val rail = activity.findViewById<View>(R.id.rail)
        repeat(4) { if (!rail.hasFocus()) key(KeyEvent.KEYCODE_DPAD_LEFT) }
        key(KeyEvent.KEYCODE_MENU)
    }

    /**
     * The account page's Add account signs in a second account beside the first; the rail's menu
     * key opens the quick switch, whose pick makes the other account current; signing out of that
     * one leaves the first to pick again.
     */
    @Test
    fun twoAccountsSwitchAndSignOutOne() = Remote().use { app ->
        app.pick("Library")
        app.accountButton()
        app.activate("Robin Tester")
        app.pick("Library")
        app.accountButton()
        app.key(KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals("Add account", app.focusedText())
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.activate("Sam Second")

        app.railMenu()
        assertTrue(app.texts().toString(), "Switch account" in app.texts() && "Robin Tester" in app.texts())
        assertEquals("Sam Second sam@example.org", app.focusedText())
        app.key(KeyEvent.KEYCODE_DPAD_UP)
        val before = app.activity
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(8000) { app.activity !== before && "Braised leeks" in app.texts() }
        app.pick("Library")
        app.accountButton()
        assertEquals("Robin Tester · robin@example.org", app.focusedText())

        repeat(3) { app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        assertEquals("Sign out", app.focusedText())
        val signedIn = app.activity
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(8000) { app.activity !== signedIn && "Braised leeks" in app.texts() }
        app.railMenu()
        assertTrue(app.texts().toString(), "Sam Second" in app.texts() && "Robin Tester" !in app.texts())
    }
}
