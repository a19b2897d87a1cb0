/*
 * The automatic update check and the small callbacks the download and check jobs post back.
 */
package dev.prilaria.tv.update

import android.content.Context
import android.os.Build
import android.os.SystemClock
import policy.ReleaseUrlPolicy

/** The automatic check MainActivity starts. */
object UpdateCheck {
    val state: UpdateConfig get() = UpdateManager.checkStatus

    /** Fetches the release manifest off the main thread and hands [onResult] the release, on the main thread. */
    fun check(context: Context, onResult: (Result<ReleaseInfo?>) -> Unit) {
        val status = state
        if (status.inFlight || SystemClock.elapsedRealtime() < status.nextCheckAt) return
        status.inFlight = true
        UpdateEndpoints.load(context)
        UpdateManager.executor.execute {
            val result = runCatching { ReleaseDownloader(ReleaseUrlPolicy(12), Build.SUPPORTED_ABIS.toList()).fetchRelease() }
            UpdateManager.mainHandler.post {
                status.inFlight = false
                status.lastCheck = SystemClock.elapsedRealtime()
                status.checked = result.isSuccess
                onResult(result)
            }
        }
    }
}

/** Hands a finished ready-state load (kind 0) or download (kind 1) of token [token] to the download state. */
class UpdateNotifier(private val token: Int, private val status: DownloadStatus, private val kind: Int) : Runnable {
    override fun run() {
        if (token == UpdateManager.downloadToken) UpdateManager.setState(status)
    }
}

/** Hands a fetched release to the sheet once the saved download state is loaded. */
class UpdateTask(
    private val manager: UpdateManager,
    private val token: Int,
    private val opener: android.view.View?,
    private val result: Any?,
) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        if (opener != null) manager.onReleaseFetched(token, opener, result as Result<ReleaseInfo?>)
    }
}

/** The retry of a failed install (kind 1) or of the check (any other kind). */
class UpdateCallback(private val manager: UpdateManager, private val ready: ReadyState?, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        if (kind == 1 && ready != null) manager.install(ready.release, fromUser = true)
        else manager.checkForUpdates(manager.activity.currentFocus ?: manager.rootView)
        return Unit
    }
}
