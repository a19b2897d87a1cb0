/*
 * The completion callback that loaders are handed, one constructor per kind:
 *  - PagingController: passes the result on only while its request number is still current.
 *  - BrowseService: passes the result to every listener of the feed state, unless a newer load
 *    (a higher generation) has started since.
 *  - A channel reload for ContentLoader: picks the tab at pageNumber out of the channel's tabs and
 *    passes on its first page (kind 1 a video tab, kind 0 a playlist tab).
 *  - A release download (kind 4): keeps the number of bytes written so far in progressRef.
 */
package dev.prilaria.tv.browse

import dev.prilaria.tv.content.BrowseService
import dev.prilaria.tv.content.FeedState
import dev.prilaria.tv.content.PagingController
import dev.prilaria.tv.content.RemoteContent
import dev.prilaria.tv.content.ResolvedContent
import dev.prilaria.tv.content.generation
import dev.prilaria.tv.content.listeners
import dev.prilaria.tv.content.task
import kotlin.jvm.internal.Ref

class BrowseFlowCallback private constructor(
    val kind: Int,
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val number: Int,
) : (Any?) -> Unit {

    constructor(requestId: Int, controller: PagingController, callback: (Any?) -> Any?) :
        this(KIND_PAGING, controller, callback, null, requestId)

    constructor(service: BrowseService, state: FeedState, generation: Int) :
        this(KIND_SERVICE, service, state, null, generation)

    constructor(done: (Any?) -> Any?, pageNumber: Int, content: Any?, kind: Int) :
        this(kind, done, content, null, pageNumber)

    constructor(progressRef: Ref.LongRef, sequence: Int, release: Any?, kind: Int) :
        this(kind, progressRef, release, null, sequence)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?) {
        when (kind) {
            KIND_PAGING -> {
                val controller = first as PagingController
                if (number == controller.requestId) (second as (Any?) -> Any?)(value)
            }
            KIND_SERVICE -> {
                val state = second as FeedState
                if (state.generation != number) return
                state.task = null
                for (listener in state.listeners.toList()) listener(value as Result<Any?>)
            }
            4 -> (first as Ref.LongRef).element = value as Long
            else -> {
                val done = first as (Any?) -> Any?
                val tabs = value as Result<List<Any?>>
                done(
                    tabs.map { list ->
                        when (val tab = list[number]) {
                            is RemoteContent -> tab.source
                            else -> (tab as ResolvedContent).source
                        }
                    },
                )
            }
        }
    }

    companion object {
        const val KIND_PAGING = 10
        const val KIND_SERVICE = 11
    }
}
