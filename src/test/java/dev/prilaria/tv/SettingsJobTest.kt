package dev.prilaria.tv

import android.hardware.display.DisplayManagerGlobal
import android.os.SystemClock
import android.view.Display
import android.view.DisplayInfo
import android.view.KeyEvent
import dev.prilaria.tv.ui.QrCodeView
import dev.prilaria.tv.ui.TvSwitch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class SettingsJobTest {
    /** Moves down the settings panel to the row whose text starts with [label]. */
    private fun Remote.down(label: String) {
        repeat(10) { if (!focusedText().startsWith(label)) key(KeyEvent.KEYCODE_DPAD_DOWN) }
        assertTrue(focusedText(), focusedText().startsWith(label))
    }

    /** Settings from the rail, then its categories. */
    @Test
    fun railOpensSettingsAndItsPages() = Remote().use { app ->
        app.pick("Settings")
        assertTrue(app.texts().toString(), "Default quality" in app.texts())
        app.key(KeyEvent.KEYCODE_DPAD_LEFT)
        app.key(KeyEvent.KEYCODE_DPAD_DOWN)
        assertTrue(app.texts().toString(), "Start page" in app.texts())
        repeat(4) { app.key(KeyEvent.KEYCODE_DPAD_DOWN) }
        assertTrue(app.texts().toString(), "Check for update" in app.texts())
    }

    /** A start page choice, a hidden home tab and a switch take effect and stay after the activity is recreated. */
    @Test
    fun changedSettingsTakeEffectAndStay() = Remote().use { app ->
        app.pick("Settings")
        app.key(KeyEvent.KEYCODE_DPAD_LEFT)
        app.key(KeyEvent.KEYCODE_DPAD_DOWN)
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        app.down("Start page")
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.down("Last section")
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.down("Home tabs")
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals("Recommended Shown", app.focusedText())
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(app.texts().toString(), "Position 1 of 7, Hidden" in app.texts())
        app.key(KeyEvent.KEYCODE_BACK)
        assertEquals("Home tabs 6 of 7 shown", app.focusedText())
        app.down("Hide Shorts")
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.pick("Library")
        app.activity.recreate()
        app.settle()
        assertTrue(app.texts().toString(), "Watch later" in app.texts())
        app.pick("Home")
        assertFalse(app.texts().toString(), "Recommended" in app.texts())
        assertTrue(app.texts().toString(), "Live" in app.texts())
        app.pick("Settings")
        app.key(KeyEvent.KEYCODE_DPAD_LEFT)
        app.key(KeyEvent.KEYCODE_DPAD_DOWN)
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        app.down("Start page Last section")
        app.down("Hide Shorts")
        assertTrue(app.activity.window.decorView.findFocus().findViewById<TvSwitch>(R.id.toggle).checked)
    }

    /**
     * Check for update fetches the stand-in's manifest and finds its newer version. This build is not
     * signed with the app's key and may not install packages, so no background check runs and the
     * release is pointed at for another device, with no install offered. Allowed to install
     * meanwhile, the next check offers it.
     */
    @Test
    fun updateCheckFindsTheNewerRelease() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setCanRequestPackageInstalls(false)
        Remote().use { app ->
            app.pick("Settings")
            app.key(KeyEvent.KEYCODE_DPAD_LEFT)
            app.down("About")
            app.key(KeyEvent.KEYCODE_DPAD_RIGHT)
            assertFalse(app.texts().toString(), "Check for updates automatically" in app.texts())
            app.key(KeyEvent.KEYCODE_DPAD_UP)
            assertEquals("Check for update", app.focusedText())
            app.key(KeyEvent.KEYCODE_DPAD_CENTER)
            app.await(5000) { "Version 9.9.0-standin is available" in app.texts() }
            assertTrue(app.texts().toString(), "Version 9.9.0-standin is available" in app.texts())
            assertTrue(app.texts().toString(), "releases.example" in app.texts())
            assertFalse(app.texts().toString(), "Update now" in app.texts())
            // Allowed to install meanwhile, BACK and at once Check for update again: the sheet, still
            // fading out, comes back and stays, and now offers the release.
            shadowOf(RuntimeEnvironment.getApplication().packageManager).setCanRequestPackageInstalls(true)
            val time = SystemClock.uptimeMillis()
            for (code in listOf(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_CENTER)) {
                app.activity.dispatchKeyEvent(KeyEvent(time, time, KeyEvent.ACTION_DOWN, code, 0))
                app.activity.dispatchKeyEvent(KeyEvent(time, time, KeyEvent.ACTION_UP, code, 0))
            }
            // A download that an earlier check finished offers Install in place of Update now.
            val offers = listOf("Update now", "Install")
            app.await(5000) { app.focusedText() in offers }
            assertTrue(app.texts().toString(), app.focusedText() in offers)
        }
    }

    /**
     * Where this app may install packages, the check offers the release and downloads it; this build is
     * not signed with the app's key, so no background check ran before and the sheet only reports the
     * download as running in the background.
     */
    @Test
    fun updateDownloadsBehindTheSigningCheck() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setCanRequestPackageInstalls(true)
        Remote().use { app ->
            app.pick("Settings")
            app.key(KeyEvent.KEYCODE_DPAD_LEFT)
            app.down("About")
            app.key(KeyEvent.KEYCODE_DPAD_RIGHT)
            assertEquals("Check for updates automatically", app.focusedText())
            app.key(KeyEvent.KEYCODE_DPAD_UP)
            assertEquals("Check for update", app.focusedText())
            app.key(KeyEvent.KEYCODE_DPAD_CENTER)
            app.await(5000) { app.focusedText() == "Update now" }
            assertTrue(app.texts().toString(), "Version 9.9.0-standin is available" in app.texts())
            assertEquals("Update now", app.focusedText())
            app.key(KeyEvent.KEYCODE_DPAD_CENTER)
            assertEquals("Downloading in the background", app.focusedText())
        }
    }

    /**
     * Signed in, Privacy's Clear viewing history asks first, then clears the watch history: the video
     * just played leaves the History tab, which lists the account's history as the stand-in keeps it.
     */
    @Test
    fun clearViewingHistoryEmptiesTheHistoryTab() = Remote().use { app ->
        app.pick("Library")
        while (app.activity.window.decorView.findFocus()?.id != R.id.account) app.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        val code = app.texts().first { Regex("[A-Z]{3}-[A-Z]{3}-[A-Z]{3}").matches(it) }
        app.post("/activate", "user_code=$code&account=Sam Second")
        app.await(8000) { code !in app.texts() && "Braised leeks" in app.texts() }
        if (!app.focusedText().contains("Braised leeks")) app.key(KeyEvent.KEYCODE_DPAD_DOWN)
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.idle(3000)
        app.key(KeyEvent.KEYCODE_BACK)
        app.pick("Library")
        app.await(5000) { "Braised leeks" in app.texts() }
        assertFalse(app.texts().toString(), "No watch history" in app.texts())
        app.pick("Settings")
        app.key(KeyEvent.KEYCODE_DPAD_LEFT)
        app.down("Privacy")
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        app.down("Clear viewing history")
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals("Clear", app.focusedText())
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.pick("Library")
        app.await(5000) { "No watch history" in app.texts() }
        assertTrue(app.texts().toString(), "No watch history" in app.texts() && "Braised leeks" !in app.texts())
    }

    /** About's Diagnostics shows a stored crash report as a QR code; Clear crash reports deletes it. */
    @Test
    fun diagnosticsShowsTheCrashReportAndClearsIt() = Remote().use { app ->
        val reports = (app.activity as MainActivity).uncaughtHandler
        reports.saveCrash(IllegalStateException("broken"), false, null, System.currentTimeMillis())
        app.pick("Settings")
        app.key(KeyEvent.KEYCODE_DPAD_LEFT)
        app.down("About")
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        app.down("Diagnostics")
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(app.texts().toString(), "Scan to read the report on a phone" in app.texts() && "Crash reports: 1" in app.texts())
        assertNotNull(app.activity.findViewById<QrCodeView>(R.id.qr_code).code)
        assertEquals("Clear crash reports", app.focusedText())
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(app.texts().toString(), "No diagnostics yet" in app.texts())
        assertTrue(reports.readAll().isEmpty())
    }

    /**
     * Match frame rate set to Always reaches the player: on a 55 Hz display that also offers 60 Hz, the
     * 10 fps video asks the window for the 60 Hz mode.
     */
    @Test
    fun matchFrameRateAlwaysSwitchesTheDisplayMode() = Remote().use { app ->
        val displays = DisplayManagerGlobal.getInstance()
        val info = displays.getDisplayInfo(Display.DEFAULT_DISPLAY)
        val modes = arrayOf(Display.Mode(1, info.logicalWidth, info.logicalHeight, 55f), Display.Mode(2, info.logicalWidth, info.logicalHeight, 60f))
        info.supportedModes = modes
        info.appsSupportedModes = modes
        info.modeId = 1
        ReflectionHelpers.callInstanceMethod<Unit>(Shadow.extract(displays), "changeDisplay",
            ClassParameter.from(Int::class.javaPrimitiveType, Display.DEFAULT_DISPLAY), ClassParameter.from(DisplayInfo::class.java, info))
        app.pick("Settings")
        app.down("Match frame rate")
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.down("Always")
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(3000) { app.focusedText().startsWith("Match frame rate") }
        assertTrue(app.focusedText(), app.focusedText().startsWith("Match frame rate Always"))
        app.pick("Home")
        app.await(5000) { "Braised leeks" in app.texts() }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.await(10_000) { app.playing() && app.activity.window.attributes.preferredDisplayModeId != 0 }
        assertEquals(2, app.activity.window.attributes.preferredDisplayModeId)
        app.key(KeyEvent.KEYCODE_BACK)
    }

    /** Community titles switched on in Appearance: Home's cards show the titles the stand-in gives. */
    @Test
    fun communityTitlesReachTheCards() = Remote().use { app ->
        app.pick("Settings")
        app.key(KeyEvent.KEYCODE_DPAD_LEFT)
        app.key(KeyEvent.KEYCODE_DPAD_DOWN)
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        app.down("Community titles")
        app.key(KeyEvent.KEYCODE_DPAD_CENTER)
        app.pick("Home")
        app.await(10_000) { "Knife skills basics (explained)" in app.texts() }
        assertTrue(app.texts().toString(), "Knife skills basics (explained)" in app.texts() && "Knife skills basics" !in app.texts())
    }
}
