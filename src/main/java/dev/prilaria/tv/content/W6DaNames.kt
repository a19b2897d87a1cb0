/* Names the root callbacks (DispatchedAction) call on content's classes, each joined to the member that does that work. */
package dev.prilaria.tv.content

/** A feed pager's pending request, whether a load was asked for, whether the end is reached, and a fresh load. */
fun PagingController.cancel() = cancelPending()
var PagingController.requested: Boolean
    get() = loadingRequested
    set(value) {
        loadingRequested = value
    }
var PagingController.exhausted: Boolean
    get() = endReached
    set(value) {
        endReached = value
    }

fun PagingController.load() = refresh()

/** Drops the kept subscription list, as on an account change. */
fun SubscriptionDirectory.clear() {
    cached = null
}

/** A notification's hide request: its account and the interaction tokens recorded to hide it (DispatchedAction 22). */
val Notification.accountId: String
    get() = owner
val Notification.tokens: List<String>
    get() = hideTokens.map { it as String }

/** Stops a pager that is no longer shown, as VideoDetailPage's reset does with a reply thread's. */
fun PagingController.release() = retry()
