/* Names DispatchLambda2 (kind 0, queueing a video) calls on the player's queue classes. */
package dev.prilaria.tv.player

/** Ids removed from the queue by hand; a video queued again leaves this set. */
@Suppress("UNCHECKED_CAST")
val QueueMarks.dismissed: MutableSet<String>? get() = removedIds as MutableSet<String>?
