/*
 * Handles PackageInstaller result broadcasts for the one session whose id is stored under
 * "install_session" in the "updates" preferences. A pending-user-action result opens the system
 * confirmation screen and keeps the session stored, so the final result still matches. A success
 * clears the session and may restart MainActivity. Any other status clears the session and stores
 * the status in "install_status".
 */
package dev.prilaria.tv.update

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build
import android.os.SystemClock
import dev.prilaria.tv.MainActivity

class InstallResultReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val prefs = context.applicationContext.getSharedPreferences("updates", Context.MODE_PRIVATE)
        val sessionId = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1)
        // A broadcast without a session extra reads -1 and is rejected. The stored default of -2
        // stops any broadcast from matching when no session is recorded.
        if (sessionId < 0 || sessionId != prefs.getInt("install_session", -2)) return

        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            val confirm: Intent? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
            }
            if (confirm != null) {
                // Records, on the elapsed-realtime clock, when control passed to an outside
                // screen. UpdateAction sets the same field before it opens settings.
                UpdateManager.emptyRelease.launchedExternalAt = SystemClock.elapsedRealtime()
                try {
                    // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
                    // activity. A RuntimeException from the launch falls through to the failure
                    // path below.
                    context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    return
                } catch (ignored: RuntimeException) {
                }
            }
            // The confirmation screen could not be shown, so the install counts as failed.
            prefs.edit().remove("install_session").remove("install_committed_at")
                .putInt("install_status", PackageInstaller.STATUS_FAILURE).apply()
            return
        }
        if (status == PackageInstaller.STATUS_SUCCESS) {
            val committedAt = prefs.getLong("install_committed_at", 0L)
            prefs.edit().remove("install_session").remove("install_committed_at").apply()
            val now = System.currentTimeMillis()
            // Relaunch only when the install was committed within the last ten minutes.
            if (committedAt <= 0L || now < committedAt || now - committedAt >= 600_000L) return
            val launch = Intent(context, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            try {
                context.startActivity(launch)
            } catch (ignored: RuntimeException) {
            }
        } else {
            prefs.edit()
                .remove("install_session")
                .remove("install_committed_at")
                .putInt("install_status", status)
                .apply()
        }
    }
}
