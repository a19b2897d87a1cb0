/*
 * The host's start of the app, driven through system properties. The app.out, app.script, app.view
 * and app.search properties give the output folder, the script file and the launch intent. run
 * reports the start screen first, then for each script line it acts, lets the app settle and
 * reports again, so report number n writes file n as a two-digit PNG. Each report prints the
 * visible text in reading order with the focused entry marked, the latest toast, and any new Watch
 * Next statements. To find those statements, it keeps a count of content-resolver statements
 * between steps.
 */
package dev.prilaria.tv.run

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import dev.prilaria.tv.Remote
import dev.prilaria.tv.launcher.WatchNextStore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowContentResolver.InsertStatement
import org.robolectric.shadows.ShadowContentResolver.UpdateStatement
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * The host's start of the app (run.sh): starts the loopback stand-in, points the app at it, launches
 * MainActivity under Robolectric and plays a script of remote keys, typing, waits and requests to the
 * stand-in, printing what is on screen after each step and writing a screenshot of it.
 * Not a test: surefire runs it only when asked for by name (-Dtest=AppRun).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRun {
    /**
     * With no app.out property, screenshots go to target/run as 01.png, 02.png and so on.
     */
    private val out = File(System.getProperty("app.out") ?: "target/run")
    /**
     * Counts reports; "start" is step 1, so the first script line writes 02.png.
     */
    private var step = 0
    /** How many of the content resolver's statements were printed. */
    private var recorded = 0

    @Test
    fun run() {
        out.mkdirs()
        // Closing Remote at the end of use shuts the app down, even if a step throws.
        Remote(launchIntent()).use { app ->
            report(app.activity, "start")
            // Without app.script, only the start screen is reported.
            val script = System.getProperty("app.script")?.let { File(it).readLines() } ?: emptyList()
            // Lines are trimmed, and blank lines or lines starting with # are skipped.
            for (line in script.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
                play(app, line)
                // Settling before the report lets the screen and printout reflect the step's
                // effects.
                app.settle()
                report(app.activity, line)
            }
        }
    }

    private fun launchIntent(): Intent {
        System.getProperty("app.view")?.let { return Intent(Intent.ACTION_VIEW, Uri.parse("prilaria://watch/$it")) }
        System.getProperty("app.search")?.let { return Intent(Intent.ACTION_SEARCH).putExtra("query", it) }
        return Intent(Intent.ACTION_MAIN).addCategory("android.intent.category.LEANBACK_LAUNCHER")
    }

    /** One script line: key NAME [long] | type TEXT | wait MS | http METHOD PATH [BODY]. */
    private fun play(app: Remote, line: String) {
        val activity = app.activity
        // The first whitespace run splits the line into a verb and the rest; the verb is matched
        // case-insensitively.
        val words = line.split(Regex("\\s+"), limit = 2)
        val rest = words.getOrElse(1) { "" }
        when (words[0].lowercase()) {
            "key" -> {
                val parts = rest.split(Regex("\\s+"))
                // "dpad_down" becomes KEYCODE_DPAD_DOWN; an unknown name makes require throw and
                // ends the run.
                val code = KeyEvent.keyCodeFromString("KEYCODE_" + parts[0].uppercase())
                require(code != KeyEvent.KEYCODE_UNKNOWN) { "unknown key ${parts[0]}" }
                // Only a second word of exactly "long" gives a long press.
                app.key(code, parts.getOrNull(1) == "long")
            }
            "type" -> {
                val focused = activity.window.decorView.findFocus() ?: error("nothing focused to type into")
                // The text goes into the focused view's input connection; commitText with 1 leaves
                // the cursor after the committed text.
                val input = focused.onCreateInputConnection(EditorInfo()) ?: error("${focused.javaClass.simpleName} takes no text")
                input.commitText(rest, 1)
            }
            "wait" -> app.idle(rest.toLong())
            "http" -> {
                // {code} stands for the sign-in code shown on screen, as a person reads it off the TV.
                val shown = app.texts().firstOrNull(Regex("[A-Z]{3}-[A-Z]{3}-[A-Z]{3}")::matches) ?: "{code}"
                // Limit 3 keeps spaces inside the body; a line with no path makes parts[1] throw.
                val parts = rest.replace("{code}", shown).split(Regex("\\s+"), limit = 3)
                val conn = URL(app.server.baseUrl() + parts[1]).openConnection() as HttpURLConnection
                conn.requestMethod = parts[0].uppercase()
                if (parts.size > 2) {
                    conn.doOutput = true
                    conn.outputStream.use { it.write(parts[2].toByteArray()) }
                }
                // Codes of 400 and above are read from errorStream, which can be null, so the body
                // prints as empty; only the first 200 chars are printed.
                val body = (if (conn.responseCode < 400) conn.inputStream else conn.errorStream)?.bufferedReader()?.readText()
                println("  -> HTTP ${conn.responseCode}: " + body.orEmpty().take(200))
            }
            else -> error("unknown step: $line")
        }
    }

    private fun report(activity: Activity, title: String) {
        step++
        val root = activity.window.decorView
        val focused = root.findFocus()
        println("== $step: $title")
        // Each row holds the top and left of the view on screen and its printed text, so sorting
        // gives top-to-bottom and then left-to-right order.
        val rows = ArrayList<Triple<Int, Int, String>>()
        collect(root, focused, rows)
        rows.sortWith(compareBy({ it.first }, { it.second }))
        rows.forEach { println("  " + it.third) }
        // When the focused view has no text row of its own or inside it, a fallback line names its
        // class and id.
        if (focused != null && rows.none { it.third.startsWith("▶") }) {
            println("  ▶ (focus on ${focused.javaClass.simpleName}${idName(focused)})")
        }
        ShadowToast.getTextOfLatestToast()?.let { println("  toast: $it") }
        watchNext()
        // The size is raised to at least 1 px, because createBitmap rejects a zero width or height
        // before layout.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // PNG is lossless, so the quality of 100 has no effect.
        FileOutputStream(File(out, "%02d.png".format(step))).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Prints the Watch Next programs the app inserted, updated or deleted since the last step, as the content resolver recorded them. */
    private fun watchNext() {
        // Waits for writes the store has queued so far, so this step's statements are already
        // recorded.
        WatchNextStore.executor.submit {}.get()
        // statements lists every call made through the application's resolver since the start, and
        // not only Watch Next calls.
        val statements = shadowOf(RuntimeEnvironment.getApplication().contentResolver).statements
        // drop(recorded) skips those printed in earlier steps; the uri prefix keeps only Watch
        // Next rows.
        for (s in statements.drop(recorded).filter { it.uri.toString().startsWith(WatchNextStore.WATCH_NEXT_URI.toString()) }) {
            val values = (s as? InsertStatement)?.contentValues ?: (s as? UpdateStatement)?.contentValues
            // Any statement that is neither an insert nor an update is printed as deleted, and
            // without values.
            val what = when (s) { is InsertStatement -> "inserted"; is UpdateStatement -> "updated"; else -> "deleted" }
            val columns = listOf("title", "last_playback_position_millis", "duration_millis", "intent_uri")
            // A column missing from the values prints as null.
            println("  watch next $what ${s.uri}" + values?.let { v -> columns.joinToString("") { " $it=${v.get(it)}" } }.orEmpty())
        }
        // The count covers all statements, filtered or not, so the next drop starts at the right
        // index.
        recorded = statements.size
    }

    private fun collect(view: View, focused: View?, rows: MutableList<Triple<Int, Int, String>>) {
        // isShown is false when this view or any ancestor is hidden, so the whole subtree is
        // skipped.
        if (!view.isShown) return
        // A ViewGroup's content description is not printed, though its children are still visited.
        val text = (view as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }
            ?: view.contentDescription?.toString()?.takeIf { it.isNotBlank() && view !is ViewGroup }
        if (text != null) {
            val r = Rect()
            // Views with no visible area on screen give no row.
            if (view.getGlobalVisibleRect(r)) {
                val mark = if (focused != null && (view === focused || isAncestor(focused, view))) "▶ " else "  "
                rows.add(Triple(r.top, r.left, mark + text.replace('\n', ' ')))
            }
        }
        // Children are visited whether or not the parent gave a row.
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), focused, rows)
    }

    /** True when [view] lies inside the focused view (a card's title inside a focused card). */
    private fun isAncestor(ancestor: View, view: View): Boolean {
        var p: Any? = view.parent
        // The walk starts at the parent, so a view is not its own ancestor; it stops at the first
        // parent that isn't a View.
        while (p is View) { if (p === ancestor) return true; p = p.parent }
        return false
    }

    private fun idName(view: View): String =
        if (view.id == View.NO_ID) "" else runCatching { " #" + view.resources.getResourceEntryName(view.id) }.getOrDefault("")
}
