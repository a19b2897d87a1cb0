package dev.prilaria.tv

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class SignInJobTest {
    /** The activity on screen: signing in recreates MainActivity for the new account. */
    private lateinit var shown: Activity

    private fun texts(): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            (v as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }?.let { out.add(it) }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(shown.window.decorView)
        return out
    }

    private fun focused(): View? = shown.window.decorView.findFocus()

    private fun focusedText(): String {
        val out = StringBuilder()
        fun walk(v: View) {
            (v as? TextView)?.text?.let { out.append(it).append(' ') }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        focused()?.let(::walk)
        return out.toString().trim()
    }

    /** One remote key on the shown activity, as Remote.key presses it. */
    private fun Remote.press(code: Int) {
        val time = SystemClock.uptimeMillis()
        if (!shown.dispatchKeyEvent(KeyEvent(time, time, KeyEvent.ACTION_DOWN, code, 0))) {
            val direction = when (code) {
                KeyEvent.KEYCODE_DPAD_UP -> View.FOCUS_UP
                KeyEvent.KEYCODE_DPAD_DOWN -> View.FOCUS_DOWN
                KeyEvent.KEYCODE_DPAD_LEFT -> View.FOCUS_LEFT
                KeyEvent.KEYCODE_DPAD_RIGHT -> View.FOCUS_RIGHT
                else -> 0
            }
            if (direction != 0) focused()?.focusSearch(direction)?.requestFocus(direction)
        }
        shown.dispatchKeyEvent(KeyEvent(time, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0))
        settle()
    }

    /** Lets work on other threads (the sign-in polling, feed loads) deliver, until [done] or [ms]. */
    private fun Remote.await(ms: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) { Thread.sleep(200); settle() }
    }

    /** Opens the rail's [section]: left until the rail shows its labels, then up or down onto the item. */
    private fun Remote.section(section: String) {
        var n = 0
        while (section !in texts() && n++ < 4) press(KeyEvent.KEYCODE_DPAD_LEFT)
        n = 0
        while (focusedText() != section && n++ < 5) press(KeyEvent.KEYCODE_DPAD_UP)
        n = 0
        while (focusedText() != section && n++ < 5) press(KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals(section, focusedText())
        press(KeyEvent.KEYCODE_DPAD_CENTER)
    }

    /** The library's account button, the last of its header row. */
    private fun Remote.accountButton() {
        var n = 0
        while (focused()?.id != R.id.account && n++ < 10) press(KeyEvent.KEYCODE_DPAD_RIGHT)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
    }

    /** Approves [code] for the catalogue's account [who], as the phone's activation page would. */
    private fun Remote.activate(code: String, who: String) {
        val conn = URL(server.baseUrl() + "/activate").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.outputStream.use { it.write("user_code=$code&account=$who".toByteArray()) }
        assertEquals(200, conn.responseCode)
    }

    /**
     * Signed out, the library's account button opens the device sign-in page with a code; once the
     * phone approves it the app is signed in as that account: MainActivity is rebuilt for it and
     * shows the home feed again.
     */
    @Test
    fun signInWithDeviceCode() = Remote().use { app ->
        shown = app.activity
        app.activity.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(a: Activity, b: Bundle?) { shown = a }
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityResumed(a: Activity) {}
            override fun onActivityPaused(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, b: Bundle) {}
            override fun onActivityDestroyed(a: Activity) {}
        })
        app.section("Library")
        app.accountButton()
        val code = texts().firstOrNull { Regex("[A-Z]{3}-[A-Z]{3}-[A-Z]{3}").matches(it) }
        assertTrue(texts().toString(), code != null)
        app.activate(code!!, "Sam Second")
        app.await(8000) { code !in texts() && "Braised leeks" in texts() }
        assertTrue(shown !== app.activity)
        assertTrue(texts().toString(), code !in texts() && "Braised leeks" in texts())
    }
}
