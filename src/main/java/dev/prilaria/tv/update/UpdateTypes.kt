/*
 * The states, errors and settings of the updater, each under the one type its callers share.
 */
package dev.prilaria.tv.update

import android.content.Context
import android.os.Build
import android.os.SystemClock
import dev.prilaria.tv.R
import java.io.IOException
import java.io.InterruptedIOException
import java.net.UnknownHostException
import policy.ReleaseUrlPolicy

/** What the update sheet shows. */
sealed interface UpdateState {
    companion object {
        /** The loading state, as MainActivity names it. */
        val Idle: UpdateState get() = IdleState
    }
}

/** The sheet is waiting for the release manifest. */
object IdleState : UpdateState

typealias Message = Message2

/** The app-wide download: idle, running, ready or failed. */
sealed interface DownloadStatus

object IdleState2 : DownloadStatus {
    override fun toString() = "Idle"
}

data class FailedStatus(val release: ReleaseInfo, val code: FailureReason) : DownloadStatus

typealias FailedState = FailedStatus

/** Why a check, download or install failed; the order is the order of UpdateManager.errorMessage. */
enum class FailureReason { FAILED, OFFLINE, INCOMPLETE, CORRUPT, SIGNATURE, UNSUPPORTED, NOT_NEWER, CANCELLED, STORAGE }

typealias UpdateError = FailureReason

/** A failure of the update flow with its [reason]. */
class InstallException(val reason: FailureReason) : IOException(reason.name) {
    companion object {
        @JvmField val defaultCode = FailureReason.FAILED
    }
}

object UpdateFailure {
    /** The reason behind [error]: its own for an InstallException, offline for a network failure. */
    @JvmStatic
    fun classify(error: Throwable): FailureReason = when (error) {
        is InstallException -> error.reason
        is UnknownHostException, is InterruptedIOException -> FailureReason.OFFLINE
        is IOException -> FailureReason.OFFLINE
        else -> FailureReason.FAILED
    }
}

/** The keys of the update sheet's rows. */
enum class UserAction { ACCEPT, LATER, BACKGROUND, CANCEL, PERMISSION, RETRY }

/** One APK of the release manifest. */
data class ApkEntry(val url: String, val sha256: String, val sizeBytes: Long)

typealias ContextTask = MaintenanceTask

/** The check and backoff state shared by every update check. */
class UpdateConfig {
    /** A check is running. */
    var inFlight = false
    /** The last check succeeded. */
    var checked = false
    /** Checks may run (false while backing off). */
    var allowed = true
    var failures = 0
    /** Elapsed-realtime time before which no new check runs. */
    var nextCheckAt = 0L
    var lastCheck = 0L
    /** When the app went to the background, or -1. */
    var backgroundedAt = -1L
    var installStartedAt = 0L
    /** When control went to the installer or the settings screen, or -1. */
    var launchedExternalAt = 0L

    // The other names the check state is read under.
    var inProgress: Boolean
        get() = inFlight
        set(value) { inFlight = value }
    var found: Boolean
        get() = checked
        set(value) { checked = value }
    var succeeded: Boolean
        get() = checked
        set(value) { checked = value }
    var retryCount: Int
        get() = failures
        set(value) { failures = value }
    var retryAt: Long
        get() = nextCheckAt
        set(value) { nextCheckAt = value }
}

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

/**
 * Where releases come from, read from the app's configuration (res/values/config_misc.xml): the
 * manifest address (blank turns the updater off), the release page for devices that cannot
 * install, and extra allowed download hosts.
 */
object UpdateEndpoints {
    @JvmStatic var manifestUrl = ""
        private set
    @JvmStatic var releasePage = ""
        private set
    @JvmStatic var extraHosts = ""
        private set

    @JvmStatic
    fun load(context: Context) {
        manifestUrl = context.getString(R.string.update_manifest_url)
        releasePage = context.getString(R.string.update_release_page)
        extraHosts = context.getString(R.string.update_extra_hosts)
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
