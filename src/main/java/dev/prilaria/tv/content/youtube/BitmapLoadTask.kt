/*
 * Fetches and decodes one bitmap on a worker thread and stores it in the shared LRU cache. It then
 * posts the outcome, null on failure, to the handler so that the listeners hear back on the
 * handler's thread.
 */
package dev.prilaria.tv.content.youtube

import android.graphics.Bitmap
import android.os.Handler
import common.SharedState
import dev.prilaria.tv.content.BitmapLruCache
import support.PostedRunnable

/** One pending bitmap request for a cache key. */
class BitmapLoadTask(
    val repository: SharedState,
    val key: String,
    val url: String,
    val width: Int,
    val height: Int,
) : Runnable {
    val listeners = ArrayList<Any>(1)

    // Cleared from another thread to skip the load before it starts.
    @Volatile
    var active: Boolean = true

    override fun run() {
        if (!active) return
        val store = repository
        // Any fetch or decode failure becomes null; the URL is sized to the larger of width and
        // height.
        val load = runCatching {
            val bytes = SharedState.readBytes(ImageUrls.sized(maxOf(width, height), url))
            SharedState.decodeBitmap(width, height, store, bytes)
        }.getOrNull() as Bitmap?
        if (load != null) {
            // Force decode on this worker so the first draw on the main thread doesn't decode it lazily.
            load.prepareToDraw()
            (repository.third as BitmapLruCache).put(key, load)
        }
        // Posted even when load is null, so waiting listeners learn that the request failed.
        val q1 = repository
        (q1.second as Handler).post(PostedRunnable(q1, this, load, 13))
    }
}
