/*
 * Holds what is needed to read and match this package's TV provider rows. hasEntry scans a cursor
 * for a row with this package name, the given type and a data string matching by t_2.E, and
 * readDataString decodes the data column, giving an empty string for a null blob.
 */
package dev.prilaria.tv.launcher

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.os.Handler
import android.os.Looper
import android.util.Log
import m7.t_2
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class WatchNextStore(context: Context) {

    private val resolver: ContentResolver = context.contentResolver
    private val packageName = context.packageName
    private val handler = Handler(Looper.getMainLooper())

    private fun hasEntry(c: Cursor, type: String, dataUri: String): Boolean {
        // Advances the cursor from where it stands, so a second call on the same cursor sees only
        // the rows left over; indexes 1 to 3 match PROJECTION, which the query must use.
        while (c.moveToNext()) {
            if (c.getString(1) == packageName && c.getString(2) == type &&
                t_2.E(readDataString(c), dataUri)) return true
        }
        return false
    }

    companion object {
        private val EXECUTOR: ExecutorService = Executors.newSingleThreadExecutor()

        val PROJECTION = arrayOf(
            "_id",
            "package_name",
            "internal_provider_id",
            "internal_provider_data",
            "browsable",
            "title",
            "author",
            "duration_millis",
            "last_playback_position_millis",
        )

        fun logUnavailable(e: RuntimeException) {
            Log.w("PrilaRiaWatchNext", "TV provider unavailable: ${e.javaClass.simpleName}")
        }

        fun readDataString(c: Cursor): String = c.getBlob(3)?.let { String(it, m7.a_2.a) }.orEmpty()
    }
}
