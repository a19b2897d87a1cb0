/*
 * Runs one upkeep job chosen by mode. Mode 0 removes the stored ready manifest from the "updates"
 * preferences and deletes every kept update package. Mode 1 hands a mode-2 task to a new
 * single-thread pool. Any other mode writes the app's baseline profile (ProfileInstaller).
 */
package dev.prilaria.tv.update

import android.content.Context
import androidx.profileinstaller.ProfileInstaller
import util.ListUtils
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
                ListUtils.pruneExcept(context.filesDir, null)
            }
            // A core size of 0 lets the pool's one thread exit once the queue empties.
            1 -> ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue<Runnable>())
                .execute(MaintenanceTask(context, 2))
            else -> ProfileInstaller.writeProfile(context)
        }
    }
}
