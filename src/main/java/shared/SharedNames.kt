/*
 * Names that callers in other files use for members and classes of this package, each joined to
 * the member or class that does that work.
 */
package shared

import dev.prilaria.tv.content.Video

/* Names DispatchLambda2 (kind 0, queueing a video while nothing plays) calls on SlotHolder. */
/** The list of [accountId]'s queued videos, changed in place by the caller. */
fun SlotHolder.listFor(accountId: String?): ArrayList<Video> = itemsFor(accountId)

/* Names ActionDispatcher (kind 6) calls on the player's pending queue. */
/** The queued videos, and the account they were queued under. */
val SlotHolder.items: ArrayList<Video>
    get() = videos
var SlotHolder.selected: String?
    get() = accountId
    set(value) {
        third = value
    }
