/*
 * The calls the repositories make on their shared MainThreadLoader: a single task, a task with its
 * own delivery step, and a page of media groups continued through the loader's token cache.
 */
package dev.prilaria.tv.content.youtube

import com.dortevo.mediaserviceinterfaces.data.MediaGroup
import com.dortevo.mediaserviceinterfaces.data.MediaItem
import io.reactivex.Observable
import support.MainThreadLoader

/** Runs [task] off the main thread and hands its Result to [done], if any, on the main thread. */
fun MainThreadLoader.load(done: ((Any?) -> Unit)?, task: () -> Any?): CancelFlag =
    runAsyncSupplier(done ?: {}, task)

/** Runs [work] with the task's LoadScope and hands its Result to [deliver]. */
fun MainThreadLoader.execute(deliver: (Any?) -> Any?, work: (Any?) -> Any?): CancelFlag =
    runAsync({ deliver(it) }, work)

/** Runs [work] with the task's LoadScope and hands its Result to [done]; what the history refresh is kept as. */
fun MainThreadLoader.schedule(done: (Any?) -> Any?, work: (Any?) -> Any?): BrowseResult = runAsync({ done(it) }, work)

typealias BrowseResult = CancelFlag

/**
 * Loads one page: the groups [request] yields for the first page, or the group behind
 * [continuation]; items go through [mapper], and the next page's token is kept for [scope].
 * [guard], when given, runs first and fails the load by throwing.
 */
fun MainThreadLoader.loadPage(
    continuation: String?,
    done: Function1<*, *>,
    mapper: (MediaItem) -> Any?,
    scope: String?,
    guard: (() -> Any?)?,
    request: () -> Any?,
): CancelFlag = runAsync(resultCallback(done)) {
    guard?.invoke()
    loadGroupFromSession(continuation, mapper, scope, false) { groupsOf(request()) }
}

/**
 * Starts a paging source's load on the loader: [guard] runs first, then [request]'s groups (or the
 * group behind [continuation]) are mapped by [mapper] and kept for [scope]; [onLoaded] runs on the
 * main thread once the load ends.
 */
fun MainThreadLoader.create(
    continuation: String?,
    onLoaded: () -> Unit,
    mapper: (Any?) -> Any?,
    scope: String?,
    guard: () -> Any?,
    request: (() -> Any?)?,
): CancelFlag = runAsync({ onLoaded() }) {
    guard()
    loadGroupFromSession(continuation, { mapper(it) }, scope, false) { groupsOf(request?.invoke()) }
}

/** The loader's calls as the library lists make them, from any package. */
class LoaderRequests(val loader: MainThreadLoader) {
    /** [loadPage] with the scope first. */
    fun fetchPage(
        scope: String?,
        continuation: String?,
        done: Function1<*, *>,
        mapper: (MediaItem) -> Any?,
        request: () -> Any?,
    ): CancelFlag = loader.loadPage(continuation, resultCallback(done), mapper, scope, null, request)

    /** Runs [task] and hands its Result to [done]. */
    fun perform(done: Function1<*, *>, task: () -> Any?): CancelFlag = loader.runAsyncSupplier(resultCallback(done), task)
    fun launch(done: Function1<*, *>, task: () -> Any?): CancelFlag = perform(done, task)
    fun enqueue(done: Function1<*, *>, task: () -> Any?): CancelFlag = perform(done, task)
    fun submit(done: Function1<*, *>, task: () -> Any?): CancelFlag = perform(done, task)

    /** Runs [work] with the task's LoadScope and hands its Result to [done]. */
    fun fetch(done: Function1<*, *>, work: (Any?) -> Any?): CancelFlag = loader.runAsync(resultCallback(done), work)
}

/** A callback typed for the Result it is handed, as one the loader can call. */
@Suppress("UNCHECKED_CAST")
fun resultCallback(done: Function1<*, *>): (Any?) -> Unit = { (done as (Any?) -> Any?)(it) }

/** A list of groups, a single group or an Observable of either, as a list of groups. */
fun groupsOf(value: Any?): List<MediaGroup> = when (value) {
    is Observable<*> -> groupsOf(value.blockingFirst())
    is MediaGroup -> listOf(value)
    is List<*> -> value.filterIsInstance<MediaGroup>()
    else -> emptyList()
}
