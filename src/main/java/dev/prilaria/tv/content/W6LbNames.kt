/* Names the library's history sheet and pause toggle read on the content types. */
package dev.prilaria.tv.content

import app.dispatch.TaggedHolder
import dev.prilaria.tv.content.youtube.ListingTask
import dev.prilaria.tv.content.youtube.YouTubeContentRepository

/** The guest history's preference store. */
val ChannelNavigator.prefs: TaggedHolder get() = checkNotNull(holder)

/**
 * One page of watch history for the history sheet, as MenuActions kind 0 loads it: the device's
 * history when signed out, else the account's, continued from [continuation]. [done] gets the
 * page, or null when the load failed.
 */
fun LoadState.watchHistory(continuation: String?, done: (ItemPage?) -> Unit): Cancellable {
    val service = (this as YouTubeContentRepository).listingService
    val owner = accountStore.current()?.id
    val deliver = { result: Any? -> done((result as Result<*>).getOrNull() as ItemPage?) }
    return if (owner == null) service.requests.perform(deliver, ListingTask(service, 2))
    else service.requests.fetchPage(owner, continuation, deliver, { service.mapper.video(it) }, ListingTask(service, 3))
}
