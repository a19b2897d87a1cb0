/*
 * The shared feed load of one owner in BrowseService is a LooperHolder made with that owner (its
 * first role): value holds the listeners waiting for the result, thread the running task, and
 * refCount a generation that grows with each refresh so only the newest result counts. These
 * properties read those slots under the names BrowseService uses.
 */
package dev.prilaria.tv.content

/** An owner's shared feed load, under the name BrowseService uses. */
typealias FeedState = LooperHolder

val LooperHolder.owner: Owner get() = lock as Owner

@Suppress("UNCHECKED_CAST")
val LooperHolder.listeners: LinkedHashSet<(Result<Any?>) -> Unit>
    get() = value as LinkedHashSet<(Result<Any?>) -> Unit>

var LooperHolder.task: CancelableJob?
    get() = thread as CancelableJob?
    set(job) {
        thread = job
    }

var LooperHolder.generation: Int
    get() = refCount
    set(next) {
        refCount = next
    }
