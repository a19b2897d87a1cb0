package dev.prilaria.tv

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.media.tv.TvContract
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import dev.prilaria.tv.launcher.WatchNextStoreTest
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import standin.StandIn
import standin.StandInServer
import java.net.HttpURLConnection
import java.net.URL
import dev.prilaria.tv.ui.TabBar
import java.nio.file.Paths
import java.time.Duration

/**
 * Test helper: starts the loopback stand-in, points the app at it and launches MainActivity as the
 * host does, then drives it like a remote (keys, waits) and reads what is on screen.
 */
class Remote(intent: Intent = Intent(Intent.ACTION_MAIN)) : AutoCloseable {
    val server: StandInServer = StandInServer.start(0, Paths.get("stubs/standin/catalogue.json"))
    /** The activity the host launched first. */
    val first: Activity
    /** The activity on screen: the last one created (the app recreates MainActivity, e.g. on an account change). */
    var activity: Activity
        private set

    init {
        System.setProperty(StandIn.PROPERTY, server.baseUrl())
        // As on a TV: every window (also of an activity the app recreates) starts out of touch mode, the leanback
        // feature is declared and the TV provider keeps the launcher's Watch Next programs.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature("android.software.leanback", true)
        Robolectric.setupContentProvider(WatchNextStoreTest.WatchNextTable::class.java, TvContract.AUTHORITY)
        declareDecoders()
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent)
        controller.get().application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(a: Activity, b: Bundle?) { activity = a }
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityResumed(a: Activity) {}
            override fun onActivityPaused(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, b: Bundle) {}
            override fun onActivityDestroyed(a: Activity) {}
        })
        activity = controller.get()
        first = controller.setup().get()
        settle()
    }

    /** Runs the main looper (a frame at a time, so layout and animations run) until the background work has delivered. */
    fun settle() {
        val looper = shadowOf(Looper.getMainLooper())
        var quiet = 0
        val deadline = System.currentTimeMillis() + 5000
        while (quiet < 6 && System.currentTimeMillis() < deadline) {
            looper.idleFor(Duration.ofMillis(16))
            Thread.sleep(50)
            quiet = if (looper.isIdle) quiet + 1 else 0
        }
    }

    /** One press of a remote key (a KeyEvent code), held for a long press when [long], with focus moving as the window would move it. */
    fun key(code: Int, long: Boolean = false) {
        val time = SystemClock.uptimeMillis()
        if (!activity.dispatchKeyEvent(KeyEvent(time, time, KeyEvent.ACTION_DOWN, code, 0))) {
            val direction = when (code) {
                KeyEvent.KEYCODE_DPAD_UP -> View.FOCUS_UP
                KeyEvent.KEYCODE_DPAD_DOWN -> View.FOCUS_DOWN
                KeyEvent.KEYCODE_DPAD_LEFT -> View.FOCUS_LEFT
                KeyEvent.KEYCODE_DPAD_RIGHT -> View.FOCUS_RIGHT
                else -> 0
            }
            val root = activity.window.decorView
            val focused = root.findFocus()
            if (direction != 0) {
                if (focused == null) root.requestFocus(direction) else focused.focusSearch(direction)?.requestFocus(direction)
            }
        }
        if (long) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
            activity.dispatchKeyEvent(KeyEvent(time, SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, code, 1, 0, -1, 0, KeyEvent.FLAG_LONG_PRESS))
        }
        activity.dispatchKeyEvent(KeyEvent(time, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0))
        settle()
    }

    /** The texts of the shown text views, top to bottom. */
    fun texts(): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            (v as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }?.let { out.add(it) }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }

    /** The text of the focused view, or of the text views inside it. */
    fun focusedText(): String {
        val focused = activity.window.decorView.findFocus() ?: return ""
        val out = StringBuilder()
        fun walk(v: View) {
            (v as? TextView)?.text?.let { out.append(it).append(' ') }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(focused)
        return out.toString().trim()
    }

    /** Lets [ms] of main-looper time pass, a tenth of a second at a time with as much real time for the other threads, then settles. */
    fun idle(ms: Long) {
        for (done in 0 until ms step 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(100, ms - done)))
            Thread.sleep(minOf(100, ms - done))
        }
        settle()
    }

    /** The player's shown position in seconds, read from the "mm:ss / length" text. */
    fun position(): Int {
        val text = texts().firstOrNull { it.contains(" / ") } ?: throw AssertionError(texts().toString())
        val (m, s) = text.substringBefore(" /").split(":").map(String::toInt)
        return m * 60 + s
    }

    /** A POST to the stand-in as a phone's browser would make it; the stand-in must answer 200. */
    fun post(path: String, body: String) {
        val conn = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.outputStream.use { it.write(body.toByteArray()) }
        check(conn.responseCode == 200) { "$path answered ${conn.responseCode}" }
    }

    /** Lets time pass as [idle] does (the player's position follows the main looper's clock), until [done] or [ms] of real time have passed. */
    fun await(ms: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) idle(100)
    }

    /** True while the player plays. */
    fun playing() = (activity as MainActivity).player?.exoPlayer()?.isPlaying == true

    /** Picks [section] on the rail as a remote does: left into the rail, up or down to its row, select. */
    fun pick(section: String) {
        val rail = activity.findViewById<View>(R.id.rail)
        repeat(4) { if (!rail.hasFocus()) key(KeyEvent.KEYCODE_DPAD_LEFT) }
        for (direction in listOf(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN)) {
            repeat(6) { if (focusedText() != section && rail.hasFocus()) key(direction) }
        }
        check(focusedText() == section) { "rail item $section not reached: ${focusedText()}" }
        key(KeyEvent.KEYCODE_DPAD_CENTER)
    }

    /**
     * Selects the library's account button as a remote does: Library on the rail, then right along the page's header
     * (its tabs, then its buttons) to the last control, back up to the header whenever a tab's list took the focus.
     */
    fun accountButton() {
        pick("Library")
        val account = activity.findViewById<View>(R.id.account)
        val header = account.parent as View
        repeat(20) { if (!account.hasFocus()) key(if (header.hasFocus()) KeyEvent.KEYCODE_DPAD_RIGHT else KeyEvent.KEYCODE_DPAD_UP) }
        check(account.hasFocus()) { "account button not reached: ${focusedText()} in ${texts()}" }
        key(KeyEvent.KEYCODE_DPAD_CENTER)
    }

    /**
     * Moves from the focused grid card to the card titled [title] as a remote does, whatever the grid's columns:
     * right along the row until its end, back to the row's first card, then down a row.
     */
    fun card(title: String) {
        repeat(8) {
            var steps = 0
            while (title !in focusedText() && steps < 12) {
                val before = focusedText()
                key(KeyEvent.KEYCODE_DPAD_RIGHT)
                if (focusedText() == before) break
                steps++
            }
            if (title in focusedText()) return
            repeat(steps) { key(KeyEvent.KEYCODE_DPAD_LEFT) }
            key(KeyEvent.KEYCODE_DPAD_DOWN)
        }
        check(title in focusedText()) { "card $title not reached: ${focusedText()}" }
    }

    /** Moves along the library's tab row (up to it from a list) until the tab [label] is selected, and waits until it [shows] its list. */
    fun tab(label: String, shows: () -> Boolean) {
        val bar = activity.findViewById<TabBar>(R.id.tabs)
        val index = (0 until 6).first { bar.tabAt(it).text == label }
        repeat(10) {
            if (bar.selected != index) key(if (!bar.hasFocus()) KeyEvent.KEYCODE_DPAD_UP else if (bar.selected < index) KeyEvent.KEYCODE_DPAD_RIGHT else KeyEvent.KEYCODE_DPAD_LEFT)
        }
        check(bar.tabAt(bar.selected).text == label) { "tab $label not reached" }
        await(5000, shows)
        check(shows()) { texts().toString() }
    }

    override fun close() = server.stop()

    /** Signs in as Sam Second by the device code shown on the library's account button, approved as a phone would. */
    fun signIn() {
        accountButton()
        val code = approveShownCode()
        await(8000) { code !in texts() && "Braised leeks" in texts() }
    }

    /** Approves the device code on screen for Sam Second, as a phone would, and returns it. */
    fun approveShownCode(): String {
        val shown = Regex("[A-Z]{3}-[A-Z]{3}-[A-Z]{3}")
        await(5000) { texts().any(shown::matches) }
        val code = texts().firstOrNull(shown::matches) ?: throw AssertionError(texts().toString())
        post("/activate", "user_code=$code&account=Sam Second")
        return code
    }

    /** The stand-in's state (GET /standin/state) as JSON: subscriptions, likes, watch later and the rest. */
    fun state(): String = URL(server.baseUrl() + "/standin/state").readText()

    /**
     * A TV's H.264 decoder in the host's codec list (it hands on empty pictures), so the player offers the video's heights.
     * No AAC decoder: its audio track would become the player's clock, and the host's AudioTrack counts what is written
     * as played, so playback would race ahead of time.
     */
    private fun declareDecoders() {
        val name = "standin.decoder.avc"
        val caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
            .setMediaFormat(MediaFormat().apply { setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC) })
            .setProfileLevels(arrayOf(CodecProfileLevel().apply { profile = CodecProfileLevel.AVCProfileBaseline; level = CodecProfileLevel.AVCLevel51 }))
            .setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible))
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(caps.build()).build())
        ShadowMediaCodec.addDecoder(name, ShadowMediaCodec.CodecConfig(65536, 65536) { _, _ -> })
    }

    /** Signs out the accounts an earlier test in this JVM left signed in (the app rebuilds its activity), then signs in as [signIn] does. */
    fun signInAfresh() {
        val service = com.dortevo.youtubeapi.service.YouTubeSignInService.instance()
        if (service.accounts.isNotEmpty()) {
            val before = activity
            service.accounts.forEach(service::removeAccount)
            await(8000) { activity !== before }
        }
        signIn()
    }
}
