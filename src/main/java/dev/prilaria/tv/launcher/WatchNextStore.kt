/*
 * Holds what is needed to read and match this package's TV provider rows. moveToMatch scans a cursor
 * for a row with this package name, the given type and a data string starting with the key, and
 * readDataString decodes the data column, giving an empty string for a null blob.
 */
package dev.prilaria.tv.launcher

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.media.tv.TvContract
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import dev.prilaria.tv.PotokenRefreshScheduler
import dev.prilaria.tv.content.Video
import shared.accountKey
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class WatchNextStore(context: Context) {

    val resolver: ContentResolver = context.contentResolver
    val packageName: String = context.packageName
    val mainHandler = Handler(Looper.getMainLooper())
    val contentResolver get() = resolver

    fun moveToMatch(c: Cursor, type: String, dataUri: String): Boolean {
        // Advances the cursor from where it stands, so a second call on the same cursor sees only
        // the rows left over; indexes 1 to 3 match PROJECTION, which the query must use.
        while (c.moveToNext()) {
            if (c.getString(1) == packageName && c.getString(2) == type &&
                readDataString(c).startsWith(dataUri)) return true
        }
        return false
    }

    /** The same scan as [moveToMatch]: a row of this package for video [type] under account prefix [dataUri]. */
    fun matches(c: Cursor, type: String, dataUri: String) = moveToMatch(c, type, dataUri)

    /** Progress reported by the player; [PotokenRefreshScheduler] is the `store::record` body. */
    fun record(video: Video, position: Long, duration: Long, accountId: String?) {
        PotokenRefreshScheduler(4, WatchNextStore::class.java, this, "record", RECORD_SIGNATURE)
            .invoke(video, position, duration, accountId)
    }

    /** The resume point of [videoId] saved under [key], by the rule the upsert uses; null without one. */
    fun resumePosition(videoId: String, key: String): Long? = try {
        resolver.query(WATCH_NEXT_URI, PROJECTION, null, null, null)?.use { c ->
            if (!moveToMatch(c, videoId, key) || c.getInt(4) == 0) return@use null
            val durationMs = c.getLong(7)
            val positionMs = c.getLong(8)
            if (durationMs in 180001L until 2147483648L && positionMs >= 30000L &&
                positionMs / 1000 < durationMs / 1000 - 10) positionMs else null
        }
    } catch (e: RuntimeException) {
        logQueryFailure(e)
        null
    }

    /** Deletes the row of [videoId] under [key]. */
    fun remove(videoId: String, key: String) = deleteWhere { c -> moveToMatch(c, videoId, key) }

    /** Deletes every row saved under [key]. */
    fun removeAll(key: String) = deleteWhere { c -> nextOwnRow(c) { it.startsWith(key) } }

    /** Keeps only the rows of the account [key]: the others leave the launcher. */
    fun switchAccount(key: String) = deleteWhere { c -> nextOwnRow(c) { !it.startsWith(key) } }

    fun logQueryFailure(e: RuntimeException) = logUnavailable(e)

    private fun nextOwnRow(c: Cursor, test: (String) -> Boolean): Boolean {
        while (c.moveToNext()) {
            if (c.getString(1) == packageName && test(readDataString(c))) return true
        }
        return false
    }

    /** Deletes, one by id, each row that [next] moves the cursor to. */
    private fun deleteWhere(next: (Cursor) -> Boolean) {
        try {
            resolver.query(WATCH_NEXT_URI, PROJECTION, null, null, null)?.use { c ->
                while (next(c)) resolver.delete(ContentUris.withAppendedId(WATCH_NEXT_URI, c.getLong(0)), null, null)
            }
        } catch (e: RuntimeException) {
            logUnavailable(e)
        }
    }

    companion object {
        val WATCH_NEXT_URI: Uri = TvContract.WatchNextPrograms.CONTENT_URI
        private const val RECORD_SIGNATURE =
            "record(Ldev/prilaria/tv/content/Video;JJLjava/lang/String;)V"

        @JvmField
        val EXECUTOR: ExecutorService = Executors.newSingleThreadExecutor()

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

        val executor: ExecutorService get() = EXECUTOR

        /** The account part of each row's data: the account id, or "guest", and a line break. */
        fun keyFor(accountId: String?): String = accountKey(accountId)

        fun logFailure(e: RuntimeException) = logUnavailable(e)

        fun logUnavailable(e: RuntimeException) {
            Log.w("PrilaRiaWatchNext", "TV provider unavailable: ${e.javaClass.simpleName}")
        }

        fun readDataString(c: Cursor): String = c.getBlob(3)?.let { String(it, Charsets.UTF_8) }.orEmpty()

        /** The data string: the account key, then the video's channel id. */
        fun readProviderId(c: Cursor): String = readDataString(c)
    }
}
