/*
 * The repository's image cache, a kind 5 SharedState (main-thread handler, bitmap LRU cache, loads
 * in flight by key), under the name the comment rows use, and its load entry point: a cached bitmap
 * is handed over at once; otherwise the callback joins the BitmapLoadTask for the same size and url,
 * started on the cache's workers when none is in flight.
 */
package images

import android.graphics.Bitmap
import common.SharedState
import dev.prilaria.tv.content.BitmapLruCache
import dev.prilaria.tv.content.CancelableJob
import dev.prilaria.tv.content.youtube.BitmapLoadTask
import dev.prilaria.tv.content.youtube.CancelRegistration

typealias ImageSource = SharedState

/** Loads [url] at [width] by [height]; cancelling the returned job drops only this callback. */
fun SharedState.load(url: String, width: Int, height: Int, callback: (Bitmap?) -> Any?): CancelableJob {
    val key = "$width×$height $url"
    val cached = (third as BitmapLruCache).get(key)
    if (cached != null) {
        callback(cached)
        return CancelableJob { }
    }
    @Suppress("UNCHECKED_CAST")
    val loads = fourth as HashMap<String, Any>
    val task = loads[key] as BitmapLoadTask? ?: BitmapLoadTask(this, key, url, width, height).also {
        loads[key] = it
        executor.execute(it)
    }
    task.listeners.add(callback)
    return CancelRegistration(task, callback, this, key)
}
