/* Names ActionDispatcher (kind 6) calls on the player's pending queue. */
package shared

import dev.prilaria.tv.content.Video

/** The queued videos, and the account they were queued under. */
val SlotHolder.items: ArrayList<Video>
    get() = videos
var SlotHolder.selected: String?
    get() = accountId
    set(value) {
        third = value
    }
