/*
 * Drives the in-app update flow: checking for a newer release, offering it, following its
 * download, launching the system package installer and reporting the install result. A settings
 * click enters through checkForUpdates, which shows the sheet and fetches the release on a single
 * background thread, then returns to the UI thread in onReleaseFetched. showState turns each
 * UpdateState into the sheet's title, text, notes and action rows. Automatic offers flow through
 * pendingRelease, showPendingOffer and the postponement keys in the "updates" preferences.
 * requestId is bumped by every new check, install or cancel, so callbacks from an older operation
 * drop their results.
 *
 * Keeps the app-wide update state on the main thread and runs slow work on one background thread.
 * whenReady loads a download saved by an earlier run and queues callers until the load finishes.
 * startDownload then moves the state to RunningState and finally to ReadyState or IdleState2, and
 * each change notifies the listeners. A generation counter, raised by every start and cancel,
 * drops results posted back from the background once a newer request has begun.
 * Both live here: the app-wide download state in the companion object, the sheet flow in the class.
 */
package dev.prilaria.tv.update

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInstaller
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import android.os.CancellationSignal
import androidx.core.content.FileProvider
import app.compat.PlayerHelper
import dev.prilaria.tv.MainActivity
import dev.prilaria.tv.R
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.ui.UiHelper
import dev.prilaria.tv.ui.PlaceholderMenuItem
import dev.prilaria.tv.ui.RowItem
import dev.prilaria.tv.ui.RowSheet
import dev.prilaria.tv.ui.showQrCode
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import policy.ReleaseUrlPolicy
import util.ListUtils

/** Update checker and APK installer, plus its sheet user interface. */
class UpdateManager(
    val activity: MainActivity,
    val overlays: OverlayHost,
    val onShellVisible: (Boolean) -> Unit,
) {
    /**
     * Same preferences file that launchInstaller writes the install attempt into and
     * showInstallResult reads back.
     */
    val prefs: SharedPreferences =
        activity.applicationContext.getSharedPreferences("updates", Context.MODE_PRIVATE)

    val sheet by lazy {
        RowSheet(overlays, 2)
    }

    /**
     * A single thread runs the jobs in order, so a later install launch always queues behind an
     * earlier release fetch.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    val autoCheckTask = Runnable { UpdateManager.checkQuietly(this@UpdateManager) }
    val offerTask = Runnable { showPendingOffer() }
    val stateListener: () -> Unit = { resumePendingUpdate() }

    val canInstallPackages: Boolean
        get() = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
            activity.packageManager.canRequestPackageInstalls()

    /**
     * The state the sheet is showing, or null once the sheet has closed.
     */
    var state: UpdateState? = null
    /**
     * Operation token: each background job captures it and compares it when it returns, so bumping
     * it invalidates any job still in flight.
     */
    var requestId = 0
    var activeDownload: ReleaseDownloader? = null

    // Activity resume state, gating the deferred offer and the auto-check timer.
    var resumed = false
    var quietCheck = false
    var suppressUntil = 0L

    // A release waiting to be offered once the app is in front and idle.
    var pendingRelease: ReleaseInfo? = null
    var backCallback: CancellationSignal? = null

    // Version of a quietly downloaded release, offered once it is ready.
    var pendingVersion = 0L

    val rootView: View get() = activity.window.decorView

    init {
        UpdateEndpoints.load(activity)
    }

    /**
     * The state is cleared before acting, so code that runs from here sees a closed sheet. Closing
     * during the idle loading state abandons the release fetch.
     */
    fun sheetClosed() {
        val closed = state
        state = null
        if (closed == IdleState) cancelDownload()
        if (closed is Offer && closed.auto) {
            // Declining an automatic offer postpones it for 6 hours.
            postponeUpdate(closed.release, 21600000L)
        }
    }

    /** Settings-row click. */
    fun checkForUpdates(opener: View) {
        // With the sheet closed and a fetch still registered, an idle check status is marked
        // unchecked and due at once, so the auto-check can run again.
        if (state == null && activeDownload != null) {
            val status = UpdateManager.checkStatus
            if (!status.inFlight) {
                status.checked = false
                status.nextCheckAt = 0L
            }
        }
        if (!sheet.isShowing) sheet.show(opener, onDismiss = ::sheetClosed)
        showState(IdleState)
        // The token is taken after showState, so results only land while this request is the
        // newest.
        val op = ++requestId
        val downloader = ReleaseDownloader(ReleaseUrlPolicy(12), Build.SUPPORTED_ABIS.toList())
        activeDownload = downloader

        executor.execute {
            val fetched = runCatching { downloader.fetchRelease() }
            activity.runOnUiThread { onReleaseFetched(op, opener, fetched) }
        }
    }

    /**
     * A release that is already downloaded goes straight to install. Otherwise any earlier failure
     * is reset to idle before a fresh download starts, and the sheet follows its progress.
     */
    fun startUpdate(release: ReleaseInfo) {
        val ready = UpdateManager.readyFor(release)
        if (ready != null) {
            install(ready.release, fromUser = true)
            return
        }
        if (UpdateManager.state is FailedState) {
            UpdateManager.setState(IdleState2)
        }
        UpdateManager.startDownload(activity, release)
        showState(Following(release))
    }

    /**
     * Bumping requestId first makes any pending onReleaseFetched or install launch discard itself.
     * Disconnecting the connection interrupts a blocking read.
     */
    fun cancelDownload() {
        requestId++
        activeDownload?.cancel()
        activeDownload = null
    }

    /**
     * Runs when the download state changes. If the sheet is following a download, it mirrors the
     * new state: ready installs, failure shows a retry, running refreshes the progress. Otherwise
     * a finished download is offered only when its version equals pendingVersion. That value is
     * cleared first, so the same download is offered once.
     */
    fun resumePendingUpdate() {
        val held = state as? Following
        if (held != null) {
            when (val running = UpdateManager.state) {
                is ReadyState -> install(running.release, fromUser = true)
                is FailedState -> showState(Failure(errorMessage(running.code, versionCheck = false)) {
                    startUpdate(held.release)
                })
                is RunningState -> showState(Following(running.release))
                IdleState2 -> Unit
            }
        } else {
            (UpdateManager.state as? ReadyState)?.let { ready ->
                val release = ready.release
                if (pendingVersion == release.versionCode) {
                    pendingVersion = 0L
                    pendingRelease = release
                    showPendingOffer()
                }
            }
        }
    }

    @Suppress("DEPRECATION")
    fun onReleaseFetched(op: Int, opener: View, outcome: Result<ReleaseInfo?>) {
        // Drops results from a superseded request or from a sheet the user has already closed.
        if (op != requestId || !sheet.isShowing) return
        activeDownload = null
        val error = outcome.exceptionOrNull()
        if (error == null) {
            val release = outcome.getOrNull()
            val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
            val sdk = Build.VERSION.SDK_INT
            // longVersionCode is used from API 28; older devices report the int versionCode
            // widened to Long.
            val installed = if (sdk >= 28) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
            // Checks run in order, and the first match wins. For example, a release at 120 against
            // installed 118 with minVersion 21 on API 25 reaches the installer check.
            when {
                release == null ->
                    showState(Message(activity.getString(R.string.update_no_release)))
                release.versionCode <= installed ->
                    showState(Message(activity.getString(R.string.update_current)))
                release.minVersion > sdk ->
                    showState(Message(activity.getString(R.string.update_unsupported)))
                !canInstallPackages -> {
                    // No installer available here: point at the download host instead.
                    state = null
                    val title = activity.getString(R.string.update_available, release.versionName)
                    val caption = activity.getString(R.string.update_scan)
                    showQrCode(overlays, opener, title, UpdateEndpoints.releasePage, caption, UPDATE_HOST)
                }
                else -> showState(Offer(release, auto = false))
            }
            return
        }
        // The release document is unreachable, but a finished download may still be on offer.
        val ready = UpdateManager.state as? ReadyState
        // When the fetch failed but a downloaded release is ready and installable, that release is
        // offered instead of an error.
        if (ready != null && canInstallPackages) {
            showState(Offer(ready.release, auto = false))
            return
        }
        val message = errorMessage(UpdateFailure.classify(error), versionCheck = true)
        showState(Failure(message) { checkForUpdates(opener) })
    }

    /**
     * Falls back to starting the download when the release is not ready yet. The unknown-sources
     * check only applies to user-initiated installs: canRequestPackageInstalls from API 26, the
     * legacy secure setting before that.
     */
    fun install(release: ReleaseInfo, fromUser: Boolean) {
        val ready = UpdateManager.readyFor(release)
        if (ready == null) {
            startUpdate(release)
            return
        }
        val readyRelease = ready.release
        if (fromUser) {
            val blocked = if (Build.VERSION.SDK_INT >= 26) {
                !activity.packageManager.canRequestPackageInstalls()
            } else {
                Settings.Secure.getInt(activity.contentResolver, "install_non_market_apps", 0) != 1
            }
            if (blocked) {
                showState(Permission(readyRelease))
                return
            }
        }
        showState(Installing(readyRelease))

        val op = ++requestId
        // The hop through the executor makes the launch wait behind any queued background job. It
        // is dropped if another operation or a closed sheet superseded it.
        executor.execute {
            activity.runOnUiThread {
                if (op == requestId && sheet.isShowing) launchInstaller(ready)
            }
        }
    }

    fun showInstallResult() {
        // Int.MIN_VALUE marks "no result stored". The key is removed before reporting, so each
        // result is shown once.
        val raw = prefs.getInt("install_status", Int.MIN_VALUE)
        if (raw == Int.MIN_VALUE) return
        prefs.edit().remove("install_status").apply()
        val ready = UpdateManager.state as? ReadyState
        val message = when (raw) {
            PackageInstaller.STATUS_FAILURE_BLOCKED -> R.string.update_install_blocked
            PackageInstaller.STATUS_FAILURE_ABORTED -> R.string.update_install_aborted
            PackageInstaller.STATUS_FAILURE_INVALID -> R.string.update_corrupt
            PackageInstaller.STATUS_FAILURE_CONFLICT -> R.string.update_install_conflict
            PackageInstaller.STATUS_FAILURE_STORAGE -> R.string.update_storage
            PackageInstaller.STATUS_FAILURE_INCOMPATIBLE -> R.string.update_install_incompatible
            else -> R.string.update_install_failed
        }
        val text = activity.getString(message)
        // Any failure except a user abort, while a downloaded APK is still ready, reopens the
        // sheet with a retry. Aborts, or results with nothing to retry, close the sheet and show a
        // toast instead.
        if (raw != PackageInstaller.STATUS_FAILURE_ABORTED && ready != null) {
            // A downloaded update survived the failed commit: offer the install again.
            if (!sheet.isShowing) {
                sheet.show(activity.currentFocus ?: rootView, onDismiss = ::sheetClosed)
            }
            showState(Failure(text) { install(ready.release, fromUser = true) })
            return
        }
        sheet.hide()
        UiHelper.showToast(activity, text)
    }

    fun launchInstaller(ready: ReadyState) {
        try {
            val authority = "${activity.packageName}.updates"
            // The APK is shared through FileProvider under the app's ".updates" authority. The
            // read grant, plus the ClipData copy of the URI, lets the installer open it.
            val uri = FileProvider.getUriForFile(activity, authority, ready.apk)
            val intent = Intent(Intent.ACTION_INSTALL_PACKAGE)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.clipData = ClipData.newRawUri("update", uri)
            val release = ready.release
            // Record the attempt so its result can be reported on return.
            activity.applicationContext.getSharedPreferences("updates", Context.MODE_PRIVATE).edit()
                .remove("install_status")
                .putLong("install_version", release.versionCode)
                .putString("install_version_name", release.versionName)
                .remove("install_session")
                .remove("install_committed_at")
                .apply()
            // The elapsed-realtime stamp and the stored version let the return path match the
            // result to this attempt.
            UpdateManager.checkStatus.installStartedAt = SystemClock.elapsedRealtime()
            activity.startActivity(intent)
            sheet.hide()
        } catch (_: RuntimeException) {
            showState(Failure(activity.getString(R.string.update_install_failed)) { launchInstaller(ready) })
        }
    }

    /**
     * Stores a single postponement, so postponing a second version replaces the first.
     */
    fun postponeUpdate(release: ReleaseInfo, backoffMs: Long) {
        prefs.edit()
            .putLong("postponed_version", release.versionCode)
            .putLong("postponed_at", System.currentTimeMillis())
            .putLong("postponed_for", backoffMs)
            .apply()
    }

    fun showPendingOffer() {
        // Cancels any queued retry first, so only one delayed offer is ever pending.
        rootView.removeCallbacks(offerTask)
        val release = pendingRelease
        if (release == null || !resumed) return
        val postponedVersion = prefs.getLong("postponed_version", 0L)
        val postponedAt = prefs.getLong("postponed_at", 0L)
        val postponedFor = prefs.getLong("postponed_for", 0L)
        val now = System.currentTimeMillis()
        // The offer is dropped while the postponement window is open. For example, postponed at T
        // for 21600000 ms, it is skipped until T + 21600000. A clock set before postponedAt ends
        // the window early.
        if (release.versionCode == postponedVersion && postponedAt > 0L && postponedFor > 0L &&
            now >= postponedAt && now - postponedAt < postponedFor
        ) {
            pendingRelease = null
            return
        }
        // Shows only when no sheet is open and idleGate agrees. suppressUntil is set 800 ms ahead
        // when the sheet opens.
        if (!sheet.isShowing && idleGate()) {
            pendingRelease = null
            val anchor = activity.currentFocus ?: rootView
            suppressUntil = SystemClock.uptimeMillis() + 800L
            onShellVisible(true)
            sheet.show(anchor, onDismiss = ::sheetClosed)
            showState(Offer(release, auto = true))
            return
        }
        // Not idle yet: try again later.
        rootView.postDelayed(offerTask, 3000L)
    }

    /**
     * Maps UpdateError by ordinal, so the branch order must follow the enum's declaration order.
     * The first error reads differently for a version check than for a download.
     */
    fun errorMessage(error: UpdateError, versionCheck: Boolean): String = activity.getString(
        when (error.ordinal) {
            0 -> if (versionCheck) R.string.update_unavailable else R.string.update_failed
            1 -> R.string.update_offline
            2 -> R.string.update_incomplete
            3 -> R.string.update_corrupt
            4 -> R.string.update_signature
            5 -> R.string.update_unsupported
            6 -> R.string.update_current
            7 -> R.string.update_cancelled
            8 -> R.string.update_storage
            else -> throw NoWhenBranchMatchedException()
        }
    )

    /**
     * Runs only while resumed, when installs are possible and the auto_check preference (default
     * true) is on. A waiting offer is shown instead of a new check.
     */
    fun scheduleAutoCheck() {
        if (!resumed || !canInstallPackages) return
        if (!prefs.getBoolean("auto_check", true)) return
        rootView.removeCallbacks(autoCheckTask)
        if (pendingRelease != null) {
            showPendingOffer()
            return
        }
        val status = UpdateManager.checkStatus
        if (!status.checked) {
            // Waits at least 4000 ms. For example, a nextCheckAt 10 s away waits 10000 ms, and one
            // already past waits 4000 ms.
            val wait = maxOf(0L, status.nextCheckAt - SystemClock.elapsedRealtime())
            rootView.postDelayed(autoCheckTask, maxOf(4000L, wait))
        }
    }

    fun showState(next: UpdateState) {
        state = next
        val actions = ArrayList<RowItem>()
        val title: String
        var text: String? = null
        var notes: String? = null
        val default: UserAction?
        when (next) {
            is IdleState -> {
                title = activity.getString(R.string.settings_check_update)
                // Two placeholder rows while the release document loads.
                actions.addAll(List(2) { RowItem(PlaceholderMenuItem(it), "") })
                default = null
            }
            is Message -> {
                title = activity.getString(R.string.settings_check_update)
                text = next.text
                default = null
            }
            is Failure -> {
                title = activity.getString(R.string.settings_check_update)
                text = next.text
                actions.add(RowItem(UserAction.RETRY, activity.getString(R.string.retry), onClick = next.retry))
                default = null
            }
            is Offer -> {
                val release = next.release
                title = activity.getString(R.string.update_available, release.versionName)
                // The accept button reads "install" when the APK is already downloaded and "update
                // now" otherwise. Both call startUpdate, which installs or downloads as needed.
                val ready = UpdateManager.readyFor(release)
                text = if (ready != null) {
                    activity.getString(R.string.update_downloaded)
                } else {
                    formatSizeMb(release.sizeBytes)
                }
                notes = releaseNotes(release)
                default = UserAction.ACCEPT
                val accept = if (ready == null) {
                    R.string.update_now
                } else {
                    R.string.update_install
                }
                actions.add(RowItem(UserAction.ACCEPT, activity.getString(accept), onClick = { startUpdate(release) }))
                // Only automatic offers get a "later" row. Closing the sheet from it postpones the
                // offer through sheetClosed.
                if (next.auto) {
                    actions.add(
                        RowItem(UserAction.LATER, activity.getString(R.string.update_later), onClick = { sheet.hide() })
                    )
                }
            }
            is Following -> {
                val release = next.release
                title = activity.getString(R.string.update_available, release.versionName)
                val run = UpdateManager.state as? RunningState
                val bytes = run?.bytes ?: 0L
                val size = release.sizeBytes
                // Integer percentage. For example, 5242880 of 20971520 bytes gives 25. An unknown
                // or zero size shows 0 rather than dividing by zero.
                val pct = if (size > 0L) ((100 * bytes) / size).toInt() else 0
                text = "$pct%  \u00b7  ${formatSizeMb(bytes)} / ${formatSizeMb(size)}"
                notes = releaseNotes(release)
                actions.add(
                    RowItem(UserAction.BACKGROUND, activity.getString(R.string.update_background), onClick = { sheet.hide() })
                )
                actions.add(
                    RowItem(
                        UserAction.CANCEL,
                        activity.getString(R.string.update_cancel),
                        onClick = { UpdateManager.cancelDownload() },
                    )
                )
                default = null
            }
            is Permission -> {
                title = activity.getString(R.string.update_available, next.release.versionName)
                text = activity.getString(R.string.update_permission)
                actions.add(
                    RowItem(
                        UserAction.PERMISSION,
                        activity.getString(R.string.update_permission_open),
                        onClick = { openInstallPermission() },
                    )
                )
                default = null
            }
            is Installing -> {
                val release = next.release
                title = activity.getString(R.string.update_available, release.versionName)
                text = activity.getString(R.string.update_downloaded)
                notes = releaseNotes(release)
                default = UserAction.ACCEPT
                actions.add(
                    RowItem(UserAction.ACCEPT, activity.getString(R.string.update_install), selected = true, onClick = {})
                )
            }
        }
        sheet.setContent(title, actions, default, text, notes)
    }

    private fun openInstallPermission() {
        // From API 26, this opens this app's own unknown-sources page; before that, the general
        // security settings.
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${activity.packageName}"))
        } else {
            Intent(Settings.ACTION_SECURITY_SETTINGS)
        }
        activity.startActivity(intent)
    }

    /** Shows the offer when the sheet is idle and the player is not in front. */
    val idleGate: () -> Boolean = { activity.player?.isExpanded() != true }

    /** Set while the install-permission screen is open; on return the install is tried again. */
    var paused = false
    var track: Boolean
        get() = paused
        set(value) { paused = value }

    /** Removes the download listener that [started] added. */
    var sheetRef: (() -> Any?)? = null

    /** Shows the result of an install once the receiver has stored it. */
    val installReceiver = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == "install_status") showInstallResult()
    }

    fun downloadChanged() = resumePendingUpdate()

    /** The token of the operation in flight. */
    val generation: Int get() = requestId

    fun showReady(ready: ReadyState) = showState(Offer(ready.release, auto = false))

    /** Offers a waiting release again once a postponement may have run out. */
    fun reschedulePostponed() = showPendingOffer()

    // The names MainActivity drives the updater by.
    val context: Context get() = activity
    val prefsListener: SharedPreferences.OnSharedPreferenceChangeListener get() = installReceiver
    var backHandle: CancellationSignal?
        get() = backCallback
        set(value) { backCallback = value }
    val pollTask: Runnable get() = autoCheckTask
    val retryTask: Runnable get() = offerTask

    /** Starting runs the resume step (UpdateStep kind 3) when updates are on; stopping drops the download listener. */
    var started: Boolean
        get() = resumed
        set(value) {
            resumed = value
            if (value) {
                if (isEnabled()) UpdateStep(this, 3)()
            } else {
                sheetRef?.invoke()
                sheetRef = null
            }
        }

    /** Whether updates are on: a manifest address is configured and the app has the release key. */
    fun isEnabled(): Boolean = UpdateStep(this, 2)() as Boolean

    fun handler(): Handler = mainHandler

    fun dismiss() = sheet.hide()

    /** The result of an automatic check: a newer release that fits the device is downloaded, then offered. */
    @Suppress("DEPRECATION")
    fun onChecked(result: Result<ReleaseInfo?>) {
        val release = result.getOrNull() ?: return
        val info = activity.packageManager.getPackageInfo(activity.packageName, 0)
        val installed = if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else info.versionCode.toLong()
        if (release.versionCode <= installed || release.minSdk > Build.VERSION.SDK_INT) return
        if (UpdateManager.state is FailedState) UpdateManager.setState(IdleState2)
        UpdateManager.startDownload(activity, release)
        pendingRelease = release
        reschedulePostponed()
    }

    companion object {
        /**
         * Removes the scheme prefix from the release address, leaving the bare host that goes to
         * showQrCode.
         */
        val UPDATE_HOST: String get() = UpdateEndpoints.releasePage.removePrefix("https://")

        @JvmField
        val SYSTEM_INSTALLER_ERROR = Throwable("system installer")

        // A bullet line in the release notes: "- item" or "* item".
        private val RELEASE_NOTE_CUE = Regex("^[-*]\\s+(\\S.*)$")

        @JvmStatic
        fun releaseNotes(release: ReleaseInfo): String? {
            val noteLines = release.releaseNotes.lines()
            val globItems = noteLines.mapNotNull {
                RELEASE_NOTE_CUE.find(it.trim())?.groupValues?.get(1)
            }
            return globItems.takeIf { it.isNotEmpty() }
                ?.joinToString("\n") { line ->
                    "* $line"
                }
        }

        /**
         * Divides by 1048576 with one decimal in the root locale. For example, 1572864 bytes gives
         * "1.5 MB".
         */
        @JvmStatic
        fun formatSizeMb(bytes: Long): String =
            String.format(Locale.ROOT, "%.1f MB", bytes / 1048576.0)
    

        // The app-wide download state (the former UpdateManager object).

        /** The check and backoff state shared by every check. */
        val checkStatus: UpdateConfig get() = emptyRelease

        /** The quiet automatic check (UpdateTick kind 0). */
        fun checkQuietly(manager: UpdateManager) = UpdateTick(manager, 0).run()

        fun publishState(next: DownloadStatus) = setState(next)

        /** The token of the download in flight; results of older ones are dropped. */
        val downloadToken: Int get() = generation

        /** The error a cancelled download or install ends with. */
        @JvmField
        val CANCELLED = InstallException(FailureReason.CANCELLED)

        val emptyRelease = UpdateConfig().apply { launchedExternalAt = -1L }

        val mainHandler = Handler(Looper.getMainLooper())
        /**
         * A single thread runs the saved-state load and the downloads one after another, never in
         * parallel.
         */
        val executor: ExecutorService = Executors.newSingleThreadExecutor()
        val listeners = LinkedHashSet<() -> Unit>()
        private val pending = mutableListOf<() -> Unit>()

        private var initialized = false
        private var generation = 0
        private var activeDownload: ReleaseDownloader? = null

        var state: DownloadStatus = IdleState2
            private set

        /**
         * A ready download of version 42 satisfies a request for 41 or 42 but not for 43.
         */
        fun readyFor(release: ReleaseInfo): ReadyState? =
            (state as? ReadyState)?.takeIf { state -> state.release.versionCode >= release.versionCode }

        fun whenReady(context: Context, onReady: () -> Unit) {
            if (initialized) {
                onReady()
                return
            }
            pending += onReady
            // Only the first caller starts a load. Later callers wait in pending, and all of them run
            // together on the main thread when the load finishes.
            if (pending.size > 1) return
            val appContext = context.applicationContext
            val loadGeneration = generation
            executor.execute {
                val nextState = loadReady(appContext)
                mainHandler.post {
                    initialized = true
                    // If a cancel raised the generation during the load, the current state is kept and
                    // the loaded one is discarded.
                    if (loadGeneration == generation) state = nextState
                    val callbacks = pending.toList()
                    pending.clear()
                    callbacks.forEach { it() }
                }
            }
        }

        fun startDownload(context: Context, release: ReleaseInfo) {
            val releaseVersion = release.versionCode
            if (!initialized) {
                val appContext = context.applicationContext
                // The download waits until the saved state is loaded, so a file already on disk is
                // seen before another download starts.
                whenReady(appContext) { startDownload(appContext, release) }
                return
            }
            val current = state
            val alreadyCurrent = when (current) {
                is ReadyState -> current.release.versionCode >= releaseVersion
                is RunningState -> current.release.versionCode >= releaseVersion
                else -> false
            }
            if (alreadyCurrent) return
            // cancelDownload raises the generation and the token line below raises it again, so every
            // post from the previous download is ignored.
            cancelDownload()

            val appContext = context.applicationContext
            val token = ++generation
            val downloader = ReleaseDownloader(
                ReleaseUrlPolicy(12),
                Build.SUPPORTED_ABIS.toList()
            )
            activeDownload = downloader
            setState(RunningState(release, 0L))

            executor.execute {
                val readyApk = runCatching {
                    val apk = ListUtils.apkFile(appContext.filesDir, releaseVersion)
                    downloader.download(release, apk) { bytes ->
                        mainHandler.post {
                            if (generation == token) setState(RunningState(release, bytes))
                        }
                    }
                    // The manifest is saved only after the whole file is written and checked, which
                    // lets loadReady restore the ready state on a later start.
                    appContext.getSharedPreferences("updates", Context.MODE_PRIVATE).edit()
                        .putString("ready_manifest", release.toJson()).apply()
                    apk
                }
                mainHandler.post {
                    if (generation != token) return@post
                    activeDownload = null
                    setState(readyApk.fold({ ReadyState(release, it) }) { FailedStatus(release, UpdateFailure.classify(it)) })
                }
            }
        }

        fun cancelDownload() {
            generation++
            activeDownload?.cancel()
            activeDownload = null
            if (state is RunningState) setState(IdleState2)
        }

        fun setState(next: DownloadStatus) {
            state = next
            // A copy is iterated so a listener can add or remove listeners while being notified.
            listeners.toList().forEach { it() }
        }

        /**
         * Runs on the executor thread when called from whenReady. A stored release is kept only if it
         * parses, its file exists and its version is above the installed one. For example, a stored 42
         * with 42 installed is dropped, and then the preference and files are cleared.
         */
        fun loadReady(context: Context): DownloadStatus {
            val prefs = context.applicationContext.getSharedPreferences("updates", Context.MODE_PRIVATE)
            val release = try {
                PlayerHelper.parseManifest(
                    prefs.getString("ready_manifest", null),
                    ReleaseUrlPolicy(12),
                    Build.SUPPORTED_ABIS.toList()
                )
            } catch (ignored: Exception) {
                null
            }
            // An unreadable own version makes every stored release count as not newer.
            val installed = runCatching {
                val info = context.packageManager.getPackageInfo(context.packageName, 0)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    info.longVersionCode
                } else {
                    @Suppress("DEPRECATION")
                    info.versionCode.toLong()
                }
            }.getOrDefault(Long.MAX_VALUE)
            val apk = release?.let { value ->
                runCatching {
                    ListUtils.apkFile(context.filesDir, value.versionCode)
                }.getOrNull()
            }
            if (release != null && apk != null && apk.isFile && release.versionCode > installed) {
                ListUtils.pruneExcept(context.filesDir, release.versionCode)
                return ReadyState(release, apk)
            }
            prefs.edit().remove("ready_manifest").apply()
            ListUtils.pruneExcept(context.filesDir, null)
            return IdleState2
        }
    }
}

/** The update manager under the name the sheet-flow callers use. */
typealias UpdateManager2 = UpdateManager
