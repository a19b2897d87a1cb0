/*
 * Holds an optional TaggedHolder together with an Executor named serial.
 */
package dev.prilaria.tv.content

import app.dispatch.TaggedHolder
import java.util.concurrent.Executor

class ChannelNavigator(val holder: TaggedHolder?, val serial: Executor) {
    /** The preference store under the names its readers and writers use. */
    val store: TaggedHolder? get() = holder
    val delegate: TaggedHolder? get() = holder
    /** The single worker that keeps history writes in order. */
    val executor: Executor get() = serial
    val serialExecutor: Executor get() = serial
    /** The guest history's stored preferences (such as "paused"), read and written by key. */
    val prefs: GuestPrefs get() = GuestPrefs(holder!!)

    /**
     * Reads one stored watch-history row: id, title, channel, channel id, duration (empty when
     * unknown), progress and the short flag ("1"), joined by the unit separator as the writer
     * stores them. A row with fewer fields or no id gives null.
     */
    fun decode(row: String): Video? {
        val fields = row.split('\u001F')
        if (fields.size < 7 || fields[0].isEmpty()) return null
        return Video(
            fields[0], fields[1], fields[2], fields[3], fields[4].toIntOrNull(),
            progressSec = fields[5].toIntOrNull() ?: 0,
            isShort = fields[6] == "1",
        )
    }
}

/** The guest watch history under the names some callers use. */
typealias GuestHistory = ChannelNavigator
typealias SerialTaskRunner = ChannelNavigator
typealias SerialTaskRunnable = ChannelNavigator
typealias ContentDispatchers = ChannelNavigator

/** A preference store under the names the history callers use: get reads a flag, x writes entries. */
class GuestPrefs(val holder: TaggedHolder) {
    val store: GuestPrefs get() = this
    fun get(key: String): Boolean? = holder.getBooleanPref(key)
    fun x(entries: Map<String, *>) = holder.writePreferences(entries)
}
