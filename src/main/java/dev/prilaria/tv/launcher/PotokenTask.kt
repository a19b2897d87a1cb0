/*
 * Keeps one video's launcher Watch Next row in step with its playback: with no resume position the
 * row is removed, otherwise a continue-watching clip row is built and written over the matching
 * row or inserted as new. The row is found by querying with WatchNextStore.PROJECTION and letting
 * store.moveToMatch pick the one for this video id and key; column 0 of that row is taken as its
 * id.
 */
package dev.prilaria.tv.launcher

import android.content.ContentUris
import android.content.ContentValues
import android.media.tv.TvContract.WatchNextPrograms
import dev.prilaria.tv.content.Video

/**
 * The Watch Next upsert, run on [WatchNextStore.executor]: with a [resumePosition] the video's row
 * under [key] is written (inserted, or updated in place when it exists); without one the row is
 * removed, so a finished or barely started video leaves the launcher.
 */
class PotokenTask(
    private val store: WatchNextStore,
    private val video: Video,
    private val key: String,
    private val resumePosition: Int?,
    private val position: Long,
    private val duration: Long,
) : Runnable {
    override fun run() {
        if (resumePosition == null) {
            store.remove(video.id, key)
            return
        }
        val values = ContentValues().apply {
            put(WatchNextPrograms.COLUMN_TYPE, WatchNextPrograms.TYPE_CLIP)
            put(WatchNextPrograms.COLUMN_WATCH_NEXT_TYPE, WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE)
            put(WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID, video.id)
            // Stores key and channel id joined with no separator, as UTF-8 bytes.
            put(WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_DATA, (key + video.channelId).toByteArray(Charsets.UTF_8))
            put(WatchNextPrograms.COLUMN_BROWSABLE, 1)
            put(WatchNextPrograms.COLUMN_TITLE, video.title)
            put(WatchNextPrograms.COLUMN_AUTHOR, video.channel)
            put(WatchNextPrograms.COLUMN_DURATION_MILLIS, duration.toInt())
            put(WatchNextPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS, resumePosition)
            // Stamped with the current time on each write.
            put(WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS, System.currentTimeMillis())
            put(WatchNextPrograms.COLUMN_INTENT_URI, "prilaria://watch/${video.id}")
        }
        val uri = WatchNextStore.WATCH_NEXT_URI
        try {
            val rowId = store.resolver.query(uri, WatchNextStore.PROJECTION, null, null, null)?.use { c ->
                if (store.moveToMatch(c, video.id, key)) c.getLong(0) else null
            }
            // Updating the found row keeps one row per video and key instead of adding a
            // duplicate.
            if (rowId != null) {
                store.resolver.update(ContentUris.withAppendedId(uri, rowId), values, null, null)
            } else {
                store.resolver.insert(uri, values)
            }
        } catch (e: RuntimeException) {
            // A provider failure is logged and the task ends without rethrowing.
            WatchNextStore.logUnavailable(e)
        }
    }
}
