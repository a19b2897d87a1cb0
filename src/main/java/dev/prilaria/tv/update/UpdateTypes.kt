/*
 * The states, errors and settings of the updater, each under the one type its callers share.
 */
package dev.prilaria.tv.update

import android.content.Context
import dev.prilaria.tv.R
import java.io.IOException
import java.io.InterruptedIOException
import java.net.UnknownHostException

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
        is IOException -> FailureReason.FAILED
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

