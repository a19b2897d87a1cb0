/*
 * Keeps the app-wide update state on the main thread and runs slow work on one background thread.
 * whenReady loads a download saved by an earlier run and queues callers until the load finishes.
 * startDownload then moves the state to RunningState and finally to ReadyState or IdleState2, and
 * each change notifies the listeners. A generation counter, raised by every start and cancel,
 * drops results posted back from the background once a newer request has begun.
 */
package dev.prilaria.tv.update

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import app.compat.PlayerHelper
import policy.ReleaseUrlPolicy
import util.ListUtils
import java.util.concurrent.Executors

object UpdateManager {
    val emptyRelease = UpdateConfig().apply { launchedExternalAt = -1L }

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A single thread runs the saved-state load and the downloads one after another, never in
     * parallel.
     */
    private val executor = Executors.newSingleThreadExecutor()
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
            }.getOrNull()
            mainHandler.post {
                if (generation != token) return@post
                activeDownload = null
                setState(if (readyApk != null) ReadyState(release, readyApk) else IdleState2)
            }
        }
    }

    fun cancelDownload() {
        generation++
        activeDownload?.cancel()
        activeDownload = null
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
