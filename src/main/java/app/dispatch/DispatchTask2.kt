/*
 * Runs one of eight jobs chosen by kind: completing a sequenced pending future, forwarding a
 * mapped command to a callback, handling an install error, fetching a release, acting on a fetched
 * release, downloading a release, and resolving a named group for a pattern compiler. The three
 * generic fields are cast differently in each branch, so a caller must pair each kind with the
 * matching argument types. Kind 3 runs off the root view and posts a kind 4 task back to it with
 * the same sequence. Kinds 2 and 4 drop their work once sequence no longer equals
 * manager.generation. The two-value form carries an owner only: kind 8 installs the HTTP cache,
 * 11 loads a feed's next page, 17 fetches a DeArrow batch, 18 clears the local watch history, 19
 * tells an account source's listeners of a change, 20 polls a live chat's next page, 22 reopens a lounge connection's stream, and
 * 29 sends the search page's debounced request.
 */
package app.dispatch

import android.content.Context
import android.content.SharedPreferences
import android.net.http.HttpResponseCache
import android.os.IBinder
import android.view.View
import app.dispatch2.*
import dev.prilaria.tv.browse.BrowseFeed
import dev.prilaria.tv.browse.BrowseFlowCallback
import dev.prilaria.tv.content.GuestHistory
import dev.prilaria.tv.content.youtube.AccountSource
import dev.prilaria.tv.content.youtube.LoungeConnection
import dev.prilaria.tv.content.youtube.LiveChatPoller
import dev.prilaria.tv.content.youtube.ResultHandler
import dev.prilaria.tv.ActionLambda2
import dev.prilaria.tv.content.SessionCache
import dev.prilaria.tv.content.youtube.BrowseResult
import dev.prilaria.tv.content.youtube.SearchSuggestionTask
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.content.youtube.load
import dev.prilaria.tv.search.SearchPage
import dev.prilaria.tv.search.SearchResultsCallback
import support.MainThreadLoader
import dev.prilaria.tv.update.FailedStatus
import dev.prilaria.tv.update.FailureReason
import dev.prilaria.tv.update.Failure
import dev.prilaria.tv.update.IdleState2
import dev.prilaria.tv.update.InstallException
import dev.prilaria.tv.update.MaintenanceTask
import dev.prilaria.tv.update.ReadyState
import dev.prilaria.tv.update.ReleaseDownloader
import dev.prilaria.tv.update.ReleaseInfo
import dev.prilaria.tv.update.UpdateCallback
import dev.prilaria.tv.update.UpdateConfig
import dev.prilaria.tv.update.UpdateManager
import dev.prilaria.tv.update.UpdateManager2
import dev.prilaria.tv.update.UpdateNotifier
import dev.prilaria.tv.update.UpdateTask
import dev.prilaria.tv.update.DownloadStatus
import java.io.File
import java.util.HashMap
import androidx.collection.ArrayMap
import q3.BackrefNode
import q3.NamedGroupNode
import q3.PatternCompiler
import androidx.media3.common.util.Log as Log2
import s6.CollectionUtils
import dev.prilaria.tv.update.UpdateFailure
import app.support.AppHelpers

// Runs one of several small tasks; [kind] selects which one and how the other fields are read.
class DispatchTask2 private constructor(
    val kind: Int,
    val sequence: Int,
    val target: Any?,
    val payload: Any?,
    val extra: Any?) : Runnable, () -> Unit {

    /**
     * The three secondary constructors take the same values in different orders and all forward to
     * the primary one; kind 3 uses this one, so its view becomes payload and its result becomes
     * extra.
     */
    constructor(sequence: Int, target: UpdateManager2, payload: Any?, extra: Any?, kind: Int) :
        this(kind, sequence, target, payload, extra)

    constructor(target: Any?, payload: Any?, sequence: Int, extra: Any?, kind: Int) :
        this(kind, sequence, target, payload, extra)

    constructor(target: Any?, payload: Any?, extra: Any?, sequence: Int, kind: Int) :
        this(kind, sequence, target, payload, extra)

    /** The two-value form the feed, account, lounge and search owners post: kind and owner. */
    constructor(kind: Int, target: Any?) : this(kind, 0, target, null, null)

    /** Kind 8: installs the HTTP response cache in directory, off the caller's thread. */
    constructor(target: Any?, directory: File) : this(8, 0, target, directory, null)

    override fun invoke() = run()

    override fun run() {
        when (kind) {
            // The binder is mapped to a command, the command to a result, and the result to a
            // queue; if any link is null, or no future is pending for this sequence, nothing
            // happens.
            0 -> {
                val record = target as ClientRecord
                val binder = payload as IBinder?
                val seq = sequence
                val batch = extra as TaskBatch
                val holder: ComponentHolder = record.holder
                holder.checkThread()
                val token: KeyEventTarget? = holder.getMappedCommand(binder)
                val result: PlaybackResult? = token?.let { (holder.extra as ArrayMap<KeyEventTarget, PlaybackResult>).get(it) }
                val queue: SequenceQueue? = result?.sequenceQueue
                if (queue != null) {
                    // The future is removed and completed while holding the queue's lock, so it
                    // can be taken and completed at most once.
                    synchronized(queue.lock) {
                        val future: PendingFuture? = queue.pending.remove(seq)
                        if (future != null) {
                            // The classes are compared exactly, so a placeholder of a TaskBatch
                            // subclass is logged as a mismatch and its future is never completed.
                            if (future.placeholder.javaClass == TaskBatch::class.java) {
                                future.complete(batch)
                            } else {
                                Log2.w("SequencedFutureManager", "Type mismatch, expected " + future.placeholder.javaClass + ", but was " + TaskBatch::class.java)
                            }
                        }
                    }
                }
            }
            // The callback receives the mapped command and the sequence, and runs only when the
            // binder maps to a command.
            1 -> {
                val record = target as ClientRecord
                val binder = payload as IBinder?
                val callback = extra as AccountKey
                val seq = sequence
                val token: KeyEventTarget? = record.holder.getMappedCommand(binder)
                token?.let { callback.execute(it, seq) }
            }
            2 -> {
                val seq = sequence
                val manager = target as UpdateManager2
                val error = payload as Throwable?
                val ready = extra as ReadyState
                // A stale sequence, or a null error, means no state change at all.
                if (seq == manager.generation && error != null) {
                    // Cancellation is compared by identity with UpdateManager2.CANCELLED and
                    // brings back the ready state instead of showing a failure.
                    if (error == UpdateManager2.CANCELLED) {
                        manager.showReady(ready)
                    } else {
                        val code = InstallException.defaultCode
                        val reason = UpdateFailure.classify(error)
                        // Only these three reasons cancel the download, start a MaintenanceTask
                        // with the application context, and publish the idle state before the
                        // failure is shown; other reasons show the failure without that reset.
                        if (reason == FailureReason.NOT_NEWER || reason == FailureReason.CORRUPT || reason == FailureReason.SIGNATURE) {
                            val config: UpdateConfig? = UpdateManager.emptyRelease
                            val context: Context = manager.activity
                            UpdateManager.cancelDownload()
                            val applicationContext = context.getApplicationContext()
                            UpdateManager.executor.execute(MaintenanceTask(applicationContext, 0))
                            UpdateManager.publishState(IdleState2)
                        }
                        val message = manager.errorMessage(reason, false)
                        manager.showState(Failure(message, UpdateCallback(manager, ready, 1)))
                    }
                }
            }
            3 -> {
                val manager = target as UpdateManager2
                val downloader = payload as ReleaseDownloader
                val seq = sequence
                val view = extra as View?
                val result = try {
                    Result.success(downloader.fetchRelease())
                } catch (error: Throwable) {
                    Result.failure(error)
                }
                manager.rootView.post(DispatchTask2(seq, manager, view, result, 4))
            }
            4 -> {
                val seq = sequence
                val manager = target as UpdateManager2
                val view = payload as View?
                val result = extra
                // The result is dropped when a newer generation has started or the sheet is no
                // longer showing.
                if (seq == manager.generation && manager.sheet.isShowing) {
                    // When packages can be installed, the result is handed to an UpdateTask that
                    // waits on UpdateManager.whenReady; otherwise it goes straight to
                    // onReleaseFetched.
                    if (manager.canInstallPackages) {
                        val config: UpdateConfig? = UpdateManager.emptyRelease
                        UpdateManager.whenReady(manager.activity, UpdateTask(manager, seq, view, result))
                    } else {
                        manager.onReleaseFetched(seq, view!!, result as Result<ReleaseInfo?>)
                    }
                }
            }
            // Download pipeline: any step that throws, including the InstallException thrown
            // below, ends in the catch block, and the resulting status is always posted to the
            // main handler.
            5 -> {
                val context = target as Context
                val release = payload as ReleaseInfo
                val downloader = extra as ReleaseDownloader
                val seq = sequence
                val status: DownloadStatus = try {
                    val file: File = CollectionUtils.downloadFileFor(context.getFilesDir(), release.versionCode)
                    val readyFile: File = CollectionUtils.installFileFor(context.getFilesDir(), release.versionCode)
                    // Both files for this versionCode are deleted first, so leftovers from an
                    // earlier attempt cannot be taken as this download.
                    file.delete()
                    readyFile.delete()
                    val progressRef = kotlin.jvm.internal.Ref.LongRef()
                    downloader.download(release, file, BrowseFlowCallback(progressRef, seq, release, 4))
                    AppHelpers.verifyDownload(context, file, release)
                    // The download is only visible under the ready name after verification, and a
                    // failed rename is reported as a storage failure.
                    if (!file.renameTo(readyFile)) {
                        throw InstallException(FailureReason.STORAGE)
                    }
                    val sharedPreferences: SharedPreferences = context.getApplicationContext().getSharedPreferences("updates", 0)
                    // commit() returning false is treated the same as a failed rename, so a
                    // ReadyState is produced only once the manifest is stored.
                    if (!sharedPreferences.edit().putString("ready_manifest", release.toJson()).commit()) {
                        throw InstallException(FailureReason.STORAGE)
                    }
                    CollectionUtils.deleteStaleFiles(context.getFilesDir(), release.versionCode)
                    ReadyState(release, readyFile)
                } catch (error: Throwable) {
                    // Only the download file is removed on failure; an error during that cleanup
                    // is wrapped and discarded so the original error decides the reason.
                    try {
                        CollectionUtils.downloadFileFor(context.getFilesDir(), release.versionCode).delete()
                    } catch (cleanupError: Throwable) {
                        Result.failure<Unit>(cleanupError)
                    }
                    val code = InstallException.defaultCode
                    FailedStatus(release, UpdateFailure.classify(error))
                }
                UpdateManager.mainHandler.post(UpdateNotifier(seq, status, 1))
            }
            6 -> {
                val compiler = target as PatternCompiler
                val name = payload as String
                val seq = sequence
                val node = extra as NamedGroupNode
                // An unknown name throws through compiler.error with the sequence passed as its
                // first argument; otherwise the node takes the group's index.
                if (!compiler.hasNamedGroup(name)) {
                    throw compiler.error(seq, "named capturing group < $name > does not exist")
                }
                node.groupIndex = compiler.namedGroups.get(name)
            }
            // URL connections, such as the cover downloads, go through a 32 MiB disk cache.
            8 -> if (HttpResponseCache.getInstalled() == null) {
                HttpResponseCache.install(payload as File, 32L * 1024 * 1024)
            }
            // Posted by the feed's load-more gate while binding; the next page loads after layout.
            11 -> (target as BrowseFeed).pager.loadMore()
            // Clears the local watch history: the stored rows become empty, as if none were kept.
            18 -> (target as GuestHistory).delegate!!.writePreferences(mapOf("videos" to ""))
            // The account changed: every registered listener hears of it, in registration order;
            // one cancelled meanwhile (a page or activity an earlier listener's rebuild destroyed) does not.
            19 -> {
                val source = target as AccountSource
                for (callback in source.pendingCallbacks.toList()) {
                    if (callback in source.pendingCallbacks) callback()
                }
            }
            // A DeArrow batch: the entries grouped under one key (the current video's first) are
            // fetched together, at most two keys at a time; each requested id is then not asked
            // again for 60 s, the results found are kept, and the next batch is queued.
            17 -> {
                val cache = target as SessionCache
                cache.scheduled = false
                val first = cache.currentKey?.let { cache.entries[it] }?.takeIf { it.holder.value !in cache.pending }
                    ?: cache.entries.values.firstOrNull { it.holder.value !in cache.pending }
                if (first != null) {
                    val key = first.holder.value as String
                    val ids = cache.removeForKey(key)
                    if (ids.isNotEmpty() && cache.pending.add(key)) {
                        cache.reducer(ids) { result ->
                            // The fetch's answer arrives wrapped in Results (its own and DispatchTask kind 23's).
                            var answer = result
                            while (answer is Result<*>) answer = answer.getOrNull()
                            cache.pending.remove(key)
                            cache.entries.keys.removeAll(ids)
                            val now = cache.clock()
                            for (id in ids) {
                                cache.lastFetched[id] = now
                                (answer as? Map<*, *>)?.get(id)?.let {
                                    cache.resolvedEntries[id] = it
                                    cache.listeners.toList().forEach { listener -> listener(id) }
                                }
                            }
                            cache.drain()
                        }
                    }
                    cache.drain()
                }
            }
            // The search page's debounced request: suggestions and matching channels for the query
            // as typed, each delivered only while the page's generation is unchanged.
            29 -> {
                val page = target as SearchPage
                val query = page.getQuery()
                val search = (page.source as YouTubeContentRepository).searchRepository
                val suggestions = SearchResultsCallback(page.generation, page, 0)
                val channels = SearchResultsCallback(page.generation, page, 1)
                page.suggestResult = (search.second as MainThreadLoader).load({ suggestions(it as Result<Any?>) }) {
                    SearchSuggestionTask(search, query, 0)()
                }
                page.searchResult = page.source.searchChannels(query, null) { channels(it as Result<Any?>) } as BrowseResult
            }
            // The live chat's next poll: the page after the saved continuation is fetched as the
            // first one was, and its result handler posts this task again.
            20 -> {
                val poller = target as LiveChatPoller
                val token = poller.pendingContinuation
                if (!poller.cancelled.get() && token != null) {
                    val host = poller.chatHost
                    poller.currentCall = host.requestExecutor.runAsync(ResultHandler(poller, host, 1), ActionLambda2(poller, token, host, 11))
                }
            }
            // A retry reopens the event stream of the connection's screen while it is still the
            // active connection.
            22 -> {
                val connection = target as LoungeConnection
                val screen = connection.session
                if (connection.isActiveSession && screen != null) {
                    connection.openStream(screen)
                }
            }
            else -> {
                val compiler = target as PatternCompiler
                val name = payload as String
                val seq = sequence
                val node = extra as BackrefNode
                if (!compiler.hasNamedGroup(name)) {
                    throw compiler.error(seq, "Backreference to non-existent named capturing group '$name'")
                }
                node.groupIndex = (compiler.namedGroupMap() as HashMap<String, Int>).get(name)
            }
        }
    }
}
