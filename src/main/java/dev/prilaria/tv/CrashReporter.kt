/*
 * Stores crash reports in one file, one JSON object per line, and reads them back. saveCrash
 * builds a record with the time in seconds, a version, any screen fields, a main-thread flag and
 * up to three errors from the cause chain. Each error keeps up to six stack frames that are
 * outside the Kotlin packages. The file is rewritten through a temporary file so that it keeps at
 * most three lines. loadPendingReports returns only lines that start with { and end with }, and
 * returns an empty list if the file is missing or cannot be read.
 */
package dev.prilaria.tv

import java.io.File

class CrashReporter(private val file: File) {
    fun loadPendingReports(): List<String> = runCatching {
        if (!file.isFile) return emptyList()
        file.readLines().filter { line ->
            line.startsWith("{") && line.endsWith("}")
        }
    }.getOrDefault(emptyList())

    /** The stored reports, oldest first, as the diagnostics code reads them. */
    fun readAll(): List<String> = loadPendingReports()

    fun saveCrash(throwable: Throwable, isMainThread: Boolean, screen: Screen?, timeMillis: Long) {
        val encoded = buildString {
            append("{\"time\":")
            // Milliseconds are truncated to whole seconds, so 5500 becomes 5.
            append(timeMillis / 1000L)
            append(",\"version\":")
            appendJsonString("0.1.0 (1)", this)
            screen?.section?.let {
                append(",\"section\":")
                appendJsonString(it, this)
            }
            screen?.page?.let {
                append(",\"page\":")
                // For example, dev.prilaria.tv.MainPage is stored as MainPage.
                appendJsonString(it.removePrefix("dev.prilaria.tv."), this)
            }
            screen?.player?.let {
                append(",\"player\":")
                appendJsonString(it, this)
            }
            append(",\"main\":")
            append(isMainThread)
            append(",\"errors\":[")
            // Follow the cause chain, at most three deep, stopping at a cycle
            val seen = mutableListOf<Throwable>()
            var current: Throwable? = throwable
            // The identity check stops at a cycle, so A caused by B caused by A records only A and
            // B.
            while (current != null && seen.size < 3 && seen.none { it === current }) {
                seen += current
                current = current.cause
            }
            seen.forEachIndexed { index, error ->
                if (index > 0) append(',')
                append("{\"type\":")
                appendJsonString(error.javaClass.name, this)
                append(",\"at\":[")
                // Frames are filtered before take(6), so the six kept frames never come from the
                // Kotlin packages.
                error.stackTrace.asSequence()
                    .filter { !it.className.startsWith("kotlin.") && !it.className.startsWith("kotlinx.") }
                    .take(6)
                    .map { it.toString() }
                    .toList()
                    .forEachIndexed { stackIndex, frame ->
                        if (stackIndex > 0) append(',')
                        appendJsonString(frame, this)
                    }
                append("]}")
            }
            append("]}")
        }
        // One report per line; keep the two most recent ones plus the new one
        val pending = loadPendingReports().takeLast(2).toMutableList()
        pending += encoded
        file.parentFile?.mkdirs()
        val tmp = File(file.path + ".tmp")
        tmp.writeText(pending.joinToString(separator = "\n", postfix = "\n"))
        // If the rename over the existing file fails, the file is deleted and the rename is tried
        // again.
        if (!tmp.renameTo(file)) {
            file.delete()
            tmp.renameTo(file)
        }
    }

    companion object {
        /**
         * The volatile field lets the crashing thread see a value that another thread set.
         */
        @Volatile
        var screenSupplier: (() -> Screen?)? = null

        var enabled = false

        // Appends the value as a quoted, escaped JSON string
        private fun appendJsonString(value: String, out: StringBuilder) {
            out.append('"')
            for (ch in value) {
                when {
                    ch == '"' -> out.append("\\\"")
                    ch == '\\' -> out.append("\\\\")
                    ch == '\n' -> out.append("\\n")
                    ch == '\r' -> out.append("\\r")
                    ch == '\t' -> out.append("\\t")
                    ch < ' ' -> out.append(String.format("\\u%04x", ch.code))
                    else -> out.append(ch)
                }
            }
            out.append('"')
        }
    }
}
