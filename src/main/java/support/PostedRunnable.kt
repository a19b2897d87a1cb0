/*
 * The main-thread half of a BitmapLoadTask (kind 13, the only kind the code posts): it drops the
 * task from the image cache's loads in flight, if it is still the one stored under its key, and
 * hands the bitmap, or null on failure, to every listener still registered.
 */
package support

import android.graphics.Bitmap
import common.SharedState
import dev.prilaria.tv.content.youtube.BitmapLoadTask

class PostedRunnable(
    private val cache: SharedState,
    private val task: BitmapLoadTask,
    private val bitmap: Bitmap?,
    private val kind: Int,
) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        val loads = cache.fourth as HashMap<String, Any>
        if (loads[task.key] === task) loads.remove(task.key)
        for (listener in task.listeners.toList()) (listener as (Bitmap?) -> Any?)(bitmap)
    }
}
