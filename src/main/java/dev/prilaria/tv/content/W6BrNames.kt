/* Names that browse's callbacks call on content classes, joined to their existing members. */
package dev.prilaria.tv.content

import dev.prilaria.tv.browse.Canceller

// BrowseTask kind 1 (a channel's subscribed state from the cached list): the list counts while it
// is still the directory's cached one and belongs to the owner signed in now.
val SubscriptionDirectory.snapshot: SubscriptionSet? get() = cached
val SubscriptionDirectory.keySource: SubscriptionDirectory get() = this
fun SubscriptionDirectory.currentKey(): Owner? = currentOwner()
val SubscriptionSet.key: Owner? get() = owner

/** The failure a stale or signed-out subscription list stands for. */
fun SubscriptionDirectory.Companion.signInRequiredResult(): Result<Nothing> =
    Result.failure(ContentException(ErrorKind.SIGN_IN_REQUIRED))

/** The items a pager shows, under the name BrowseClickListener2's play-section click reads them by. */
val PagingController.section: ItemsState get() = state

/**
 * Whether a video is scheduled but not yet live (VideoSelectionHandler skips its preview): the
 * mapper keeps no such flag, and a premiere without a duration already counts as live.
 */
val Video.isUpcoming: Boolean get() = false

/**
 * Registers [listener] for the ids of arriving title overrides (a video grid rebinds that card);
 * the handle's cancel (Canceller kind 7) takes the registration back.
 */
@Suppress("UNCHECKED_CAST")
fun SessionCache.observe(listener: (Any?) -> Any?): Canceller {
    listeners.add(listener as (String) -> Any?)
    return Canceller(7, this, listener)
}

/** Loads one storyboard sheet for a card preview: the image loader's cached, queued load of [url]. */
@Suppress("UNCHECKED_CAST")
internal fun ImageLoader.loadFrames(context: android.content.Context, url: Any?, callback: (Nothing) -> Any?): CancelableJob? =
    load(context, url as String, callback as (android.graphics.Bitmap?) -> Unit)
