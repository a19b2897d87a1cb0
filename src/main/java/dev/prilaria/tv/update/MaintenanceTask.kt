/*
 * Runs one upkeep job chosen by mode. Mode 0 removes the stored ready manifest from the "updates"
 * preferences and passes the files directory to s6.k_2.j. Mode 1 hands a mode-2 task to a new
 * single-thread pool. Any other mode calls f3.e.t.
 */
package dev.prilaria.tv.update

import android.content.Context
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class MaintenanceTask(val context: Context, val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                // Forget the stored release manifest and clean up the files directory.
                val prefs = context.applicationContext
                    .getSharedPreferences("updates", Context.MODE_PRIVATE)
                prefs.edit().remove("ready_manifest").apply()
                s6.k_2.j(context.filesDir, null)
            }
            // A core size of 0 lets the pool's one thread exit once the queue empties.
            1 -> ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue<Runnable>())
                .execute(MaintenanceTask(context, 2))
            else -> f3.e.t(context, j1.e(0), f3.e.a, false)
        }
    }
}
