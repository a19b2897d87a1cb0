/*
 * Packs ten kinds of small jobs into one Runnable. The constructor picks a job by taskType and
 * stores two untyped operands and an int, and run() casts them back and performs that job. Some
 * jobs chain across threads: taskType 6 fetches release info and posts a taskType 5 job with the
 * outcome to the UI root view, and taskType 4 verifies and installs a prepared APK, then posts the
 * result onward as a DispatchTask2. The other jobs deliver a load or intent-sender result, save
 * watch progress to shared preferences, move tab focus, notify listeners or handlers, and relink
 * pattern candidates.
 */
package app.dispatch

import android.content.Intent
import android.content.IntentSender
import android.content.SharedPreferences
import android.os.Build
import android.os.SystemClock
import android.util.Pair
import android.view.View
import app.callbacks.Handler2
import app.codec.CandidateLookup
import app.collections.AbiUtils
import app.collections.Collections2
import app.collections.ListUtils
import app.core.ContentKey
import app.core.Outcome
import app.errors.ResultFactory
import app.functions.ValueCallback
import app.io.ItemList
import androidx.activity.result.ActivityResultRegistry
import app.listeners.ListenerEntry
import app.listeners.Notifier
import app.mapping.ResultMapper
import app.media.MediaFormat2
import app.patterns.CandidateEntry
import app.patterns.PatternCandidate
import app.patterns.PatternCompiler
import app.playback.PlaybackListenerHolder
import app.sequences.FilterSequence
import app.sequences.MappedStream
import app.sequences.MediaStream
import app.sequences.PairStream
import app.sequences.SequenceUtils
import app.support.AppHelpers
import app.text.StringUtils
import app.util2.Utils
import dev.prilaria.tv.content.MatchFilter
import dev.prilaria.tv.content.SerialTaskRunner
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.player.ItemMapper
import dev.prilaria.tv.player.QualitySwitcher
import dev.prilaria.tv.ui.TabBar
import dev.prilaria.tv.update.FailedStatus
import dev.prilaria.tv.update.IdleState2
import dev.prilaria.tv.update.InstallException
import dev.prilaria.tv.update.ReadyState
import dev.prilaria.tv.update.ReleaseDownloader
import dev.prilaria.tv.update.ReleaseInfo
import dev.prilaria.tv.update.UpdateManager
import dev.prilaria.tv.update.UpdateManager2
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The operands are untyped, so each taskType depends on its creator passing the exact types that
 * run() casts to. A mismatch only shows up when run() executes, as a ClassCastException.
 */
class DispatchTask3 private constructor(
    val taskType: Int,
    val first: Any?,
    val second: Any?,
    val intArg: Int,
) : Runnable {

    /**
     * Always builds a taskType 5 job. Case 6 uses it to hand the fetch outcome back, with intArg
     * carrying the request id.
     */
    constructor(intArg: Int, manager: UpdateManager2, outcome: Any?) : this(5, manager, outcome, intArg)

    /**
     * This constructor and the next one differ only in argument order, and both fill the same four
     * fields.
     */
    constructor(first: Any?, intArg: Int, second: Any?, taskType: Int) : this(taskType, first, second, intArg)

    constructor(first: Any?, second: Any?, intArg: Int, taskType: Int) : this(taskType, first, second, intArg)

    override fun run() {
        when (taskType) {
            0 -> {
                val x = first as LoadCallbackInfo
                (second as LoadCallback).onLoaded(x.windowIndex, x.periodId, intArg)
            }

            // Reports a failed intent-sender launch as a result with code 0 (RESULT_CANCELED). The
            // intent carries the exception under the contract's extra key, so the caller of that
            // contract sees the failure.
            1 -> {
                (first as ActivityResultRegistry).dispatchResult(
                    intArg,
                    0,
                    Intent()
                        .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                        .putExtra(
                            "androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION",
                            second as IntentSender.SendIntentException,
                        )
                )
            }

            // Saves watch progress: the video is copied with progressSec set to intArg, then
            // serialised as one row of seven fields joined by the ASCII unit separator. A null
            // duration and a false isShort both become empty fields.
            2 -> {
                val owner = first as SerialTaskRunner
                val original = second as Video
                val entry = original.copy(progressSec = intArg)
                val store = owner.delegate!!
                val row = ListUtils.join(
                    AbiUtils.toList(
                        arrayOf(
                            entry.id,
                            entry.title,
                            entry.channel,
                            entry.channelId,
                            entry.durationSec?.toString() ?: "",
                            entry.progressSec.toString(),
                            if (entry.isShort) "1" else "",
                        )
                    ),
                    "\u001F",
                    null,
                    null,
                    ResultMapper(21),
                    30,
                )
                // The list is stored as newline-separated rows under "videos". When nothing is
                // stored yet, the empty string stands in for it.
                val prefs = store.target as SharedPreferences
                val existing = prefs.getString("videos", null) ?: ""
                // Skips the write when the stored text, with trailing newlines removed, is exactly
                // this single row. Saving the same progress twice in a row therefore costs no
                // preference write.
                if (StringUtils.stripTrailing(existing, '\n') == row) return
                // Parses the existing rows and passes them through a MatchFilter built from the
                // unmodified video. Only the rows it keeps follow the new row.
                val kept = FilterSequence(
                    StringUtils.parseItems(existing),
                    true,
                    MatchFilter(original, 0),
                )
                // The new row goes first, so the most recent progress always heads the list.
                val merged = AbiUtils.combine(arrayOf<MediaStream>(ItemList(4, row), kept))
                // A PairStream is unwrapped so that its own source and transform are reused rather
                // than wrapped a second time.
                val stream = if (merged is PairStream) {
                    MappedStream(merged.source, merged.transform, ItemMapper(17))
                } else {
                    MappedStream(merged, ItemMapper(18), ItemMapper(17))
                }
                // Caps the list at 200 rows. For example, with 200 kept rows the new row plus the
                // first 199 of them are written, and the oldest row is dropped.
                val encoded = SequenceUtils.join(SequenceUtils.take(stream, 200), "\n", null, 62)
                store.writePreferences(Collections2.singletonMap(ContentKey("videos", encoded)))
            }

            3 -> {
                // Runs a deferred tab-focus request. It clears pendingScroll first, so a stale
                // request is not kept around.
                val tabBar = first as TabBar
                val anchor = second as View
                tabBar.pendingScroll = null
                // Fires the focus callback only if the anchor view still has focus and intArg is a
                // valid child index. For example, with childCount 5, an intArg of 5 is ignored.
                if (anchor.isFocused && intArg in 0 until tabBar.scope.childCount) {
                    (tabBar.onFocusTab as ValueCallback<Int>?)?.invoke(intArg)
                }
            }

            // Verification runs before installation, so an APK that fails the check is never
            // handed to the installer. Any throwable becomes the result: an InstallException maps
            // to SYSTEM_INSTALLER_ERROR, other failures are passed through as they are, and
            // success is null.
            4 -> {
                val releaseManager = first as UpdateManager2
                val installContext = releaseManager.activity
                val preparedRelease = second as ReadyState
                val apk = preparedRelease.apk
                val installError = try {
                    val releaseDetails = preparedRelease.release
                    AppHelpers.verifyUpdatePackage(installContext, apk, releaseDetails)
                    try {
                        Utils.installApk(installContext, apk, releaseDetails)
                        null
                    } catch (_: InstallException) {
                        UpdateManager2.SYSTEM_INSTALLER_ERROR
                    }
                } catch (error: Throwable) {
                    error
                }
                // View.post hands the result to the UI thread as a DispatchTask2, keeping intArg
                // as the request id.
                releaseManager.rootView.post(DispatchTask2(intArg, releaseManager, installError, preparedRelease, 2))
            }

            5 -> {
                val releaseManager = first as UpdateManager2
                // Outcomes whose request id no longer matches are dropped, so a late reply from an
                // older check cannot overwrite newer state.
                if (releaseManager.requestId == intArg) {
                    releaseManager.activeDownload = null
                    // On success, the shared attempt state is reset: checks are allowed again, the
                    // result is marked as succeeded, and the retry counter and deadline are
                    // cleared.
                    if (Outcome.failureOf(second) == null) {
                        val latest = second as ReleaseInfo?
                        val attemptState = UpdateManager.emptyRelease
                        attemptState.allowed = true
                        attemptState.succeeded = true
                        attemptState.retryCount = 0
                        attemptState.retryAt = 0L
                        if (latest != null) {
                            val manager = releaseManager.activity
                            // Reads the installed version code, using longVersionCode on API 28
                            // and above and the int versionCode on older versions.
                            val installedVersion = manager.packageManager
                                .getPackageInfo(manager.packageName, 0)
                                .let { info ->
                                    if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else info.versionCode.toLong()
                                }
                            // A download starts only when the release is strictly newer and its
                            // minSdk is at most the device SDK. An equal version code does
                            // nothing.
                            if (latest.versionCode > installedVersion && latest.minSdk <= Build.VERSION.SDK_INT) {
                                // A previous FailedStatus is moved to idle first, so the new
                                // download starts from a clean state.
                                if (UpdateManager.state is FailedStatus) {
                                    UpdateManager.setState(IdleState2)
                                }
                                UpdateManager.startDownload(manager, latest)
                                releaseManager.pendingRelease = latest
                                releaseManager.reschedulePostponed()
                            }
                        }
                    } else {
                        val attemptState = UpdateManager.emptyRelease
                        val now = SystemClock.elapsedRealtime()
                        // Backoff is recorded only while the last attempt is not marked as
                        // succeeded. The auto-check is rescheduled either way.
                        if (!attemptState.succeeded) {
                            // Exponential backoff starting at 30 s, capped at 30 min.
                            val backoffTicks = 30_000L shl minOf(attemptState.retryCount, 6)
                            attemptState.allowed = false
                            attemptState.retryAt = now + minOf(1_800_000L, backoffTicks)
                            attemptState.retryCount++
                        }
                        releaseManager.scheduleAutoCheck()
                    }
                }
            }

            6 -> {
                val process = first as UpdateManager2
                val source = second as ReleaseDownloader
                // Any throwable from fetchRelease is turned into a failure outcome, so the case 5
                // job always runs and clears activeDownload.
                val outcome = try {
                    source.fetchRelease()
                } catch (error: Throwable) {
                    ResultFactory.failure(error)
                }
                process.rootView.post(DispatchTask3(intArg, process, outcome))
            }

            7 -> {
                // Forwards intArg and the payload unchanged to the switcher's callback, which is
                // cast to Handler2.
                val video = first as QualitySwitcher
                (video.callback as Handler2).dispatch(intArg, second)
            }

            // Acts only when intArg is not among the compiler's keys. In that case, the entry at
            // index intArg is linked in front of the candidate's next lookup, and its item is
            // inserted after the candidate's previous lookup.
            8 -> {
                val ordering = first as PatternCompiler
                val node = second as PatternCandidate
                val existingIds = ordering.keys()
                val present = intArg in (existingIds as HashSet<*>)
                if (!present) {
                    val current = (ordering.entries() as List<CandidateEntry>)[intArg]
                    current.link.next = (node.next as CandidateLookup).also { it.prev = current.link }
                    (node.prev as CandidateLookup).insertAfter(current.item)
                }
            }

            9 -> {
                // Iterating a CopyOnWriteArraySet walks a snapshot, so registrations added or
                // removed during the loop do not break it. Removed entries are skipped.
                val listeners = first as CopyOnWriteArraySet<ListenerEntry>
                val notifier = second as Notifier
                listeners.forEach { registration ->
                    if (!registration.removed) {
                        // An intArg of -1 means there is no event to send. The registration is
                        // still marked as notified and passed to the notifier.
                        if (intArg != -1) {
                            registration.callback.onEvent(intArg)
                        }
                        registration.notified = true
                        notifier.invoke(registration.listener)
                    }
                }
            }

            else -> {
                // Handles every taskType not matched above. The pair's first element may be a null
                // id and is passed on as it is.
                val facade = first as PlaybackListenerHolder
                val format = second as Pair<Int?, MediaFormat2>
                val service = facade.owner.dispatcher
                val id = format.first
                service.handleFormat(id, format.second as MediaFormat2, intArg)
            }
        }
    }
}
