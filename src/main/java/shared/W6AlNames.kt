/* Names DispatchLambda2 (kind 0, queueing a video while nothing plays) calls on SlotHolder. */
package shared

import dev.prilaria.tv.content.Video

/** The list of [accountId]'s queued videos, changed in place by the caller. */
fun SlotHolder.listFor(accountId: String?): ArrayList<Video> = itemsFor(accountId)
