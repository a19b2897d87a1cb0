/*
 * Runs WatchNextStore against an in-memory copy of the watch-next table, served by a
 * ContentProvider registered under the TV provider's authority. Each record call is followed by
 * waiting on the store's executor, so that reads afterwards see the write. The tests check that
 * rows are kept per account key, that near-finished or short videos get no row, and that
 * switchAccount and removeAll drop the rows they should.
 */
package dev.prilaria.tv.launcher

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import dev.prilaria.tv.content.Video
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WatchNextStoreTest {
    private lateinit var store: WatchNextStore
    /**
     * One video shared by all tests; the duration given to record is passed separately, as 600_000
     * ms by default.
     */
    private val video = Video("dQw4w9WgXcQ", "Title", "Channel", "UCchannel", 600)

    @Before
    fun setUp() {
        // Registered under the "android.media.tv" authority, so the store's content-resolver calls
        // reach WatchNextTable.
        Robolectric.setupContentProvider(WatchNextTable::class.java, "android.media.tv")
        store = WatchNextStore(RuntimeEnvironment.getApplication())
    }

    private fun recordAndWait(position: Long, account: String?, duration: Long = 600_000L) {
        store.record(video, position, duration, account)
        // An empty task is submitted after record and waited on; this counts on the executor
        // finishing tasks in the order they were submitted.
        WatchNextStore.executor.submit {}.get()
    }

    @Test
    fun progressBecomesAResumePointOfThatAccountOnly() {
        recordAndWait(60_000L, "acc")
        // The second record for the same account replaces the first, so 90_000 is read back.
        recordAndWait(90_000L, "acc")

        assertEquals(90_000L, store.resumePosition(video.id, WatchNextStore.keyFor("acc")))
        // Rows are kept apart by account key, so the key for no account finds nothing.
        assertNull(store.resumePosition(video.id, WatchNextStore.keyFor(null)))
    }

    @Test
    fun finishedOrShortVideosLeaveNoRow() {
        recordAndWait(60_000L, null)
        // At 595_000 of 600_000 ms, only 5 s are left; the test expects no row to remain.
        recordAndWait(595_000L, null)
        assertNull(store.resumePosition(video.id, WatchNextStore.keyFor(null)))

        // A 180_000 ms video gets no row, even partway through.
        recordAndWait(60_000L, null, duration = 180_000L)
        assertNull(store.resumePosition(video.id, WatchNextStore.keyFor(null)))
    }

    @Test
    fun accountSwitchAndHistoryClearRemoveTheirRows() {
        recordAndWait(60_000L, "a")
        recordAndWait(70_000L, "b")

        // Switching to "a" removes b's row but keeps a's row at 60_000.
        store.switchAccount(WatchNextStore.keyFor("a"))
        assertNull(store.resumePosition(video.id, WatchNextStore.keyFor("b")))
        assertEquals(60_000L, store.resumePosition(video.id, WatchNextStore.keyFor("a")))

        // removeAll then drops the rows of that account.
        store.removeAll(WatchNextStore.keyFor("a"))
        assertNull(store.resumePosition(video.id, WatchNextStore.keyFor("a")))
    }

    /** The TV provider's watch-next table, in memory. */
    class WatchNextTable : ContentProvider() {
        /**
         * SQLiteDatabase.create(null) makes an in-memory database, so each provider instance
         * starts with an empty table.
         */
        private lateinit var db: SQLiteDatabase

        override fun onCreate(): Boolean {
            db = SQLiteDatabase.create(null)
            // Only the columns the store and AppRun's printout touch; their names match the
            // watch-next columns of the TV provider.
            db.execSQL(
                "CREATE TABLE watch_next_program (_id INTEGER PRIMARY KEY, package_name TEXT, " +
                    "internal_provider_id TEXT, internal_provider_data BLOB, browsable INTEGER, title TEXT, " +
                    "author TEXT, duration_millis INTEGER, last_playback_position_millis INTEGER, type INTEGER, " +
                    "watch_next_type INTEGER, last_engagement_time_utc_millis INTEGER, intent_uri TEXT)",
            )
            return true
        }

        /**
         * The uri is ignored, and the caller's selection is run as given.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
            db.query("watch_next_program", projection, selection, args, null, null, order)

        override fun insert(uri: Uri, values: ContentValues?): Uri {
            // package_name is filled in here, so rows carry the app's package even though the
            // store never sends it.
            values!!.put("package_name", context!!.packageName)
            return ContentUris.withAppendedId(uri, db.insert("watch_next_program", null, values))
        }

        /**
         * update and delete ignore selection and args, and match only the row id at the end of the
         * uri, so they serve only single-row URIs.
         */
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?): Int =
            db.update("watch_next_program", values, "_id = ?", arrayOf(uri.lastPathSegment))

        override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int =
            db.delete("watch_next_program", "_id = ?", arrayOf(uri.lastPathSegment))

        override fun getType(uri: Uri): String? = null
    }
}
