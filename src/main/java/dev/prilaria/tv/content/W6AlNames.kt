/* Names the root callbacks (ActionLambda2) call on content classes, joined to their existing members. */
package dev.prilaria.tv.content

import app.dispatch.TaggedHolder
import java.util.function.Supplier

// ActionLambda2 kind 8: the owner whose feed load the service holds now, and the result a
// callback gets instead of one for an owner that is no longer current.
val BrowseService.ownerSource: Supplier<Any?> get() = Supplier { state?.owner }
fun BrowseService.Companion.staleResult(): Result<Nothing> = signInRequired()

// ActionLambda2 kind 6 (a batch of DeArrow overrides arrives): the keys in flight, the last fetch
// time by id, the resolved overrides, the ids waiting, and the ids grouped under a request key.
val SessionCache.pendingKeys: HashSet<String> get() = pending
val SessionCache.failedAt get() = lastFetched
val SessionCache.brandings get() = resolvedEntries
val SessionCache.queuedIds: LinkedHashSet<String> get() = order
fun SessionCache.idsFor(key: String?): Set<String> = if (key == null) emptySet() else removeForKey(key)
fun SessionCache.publish() = drain()
val SessionCache.Companion.EMPTY_ENTRY: Branding get() = Branding(null, null)

// ActionLambda2 kind 10: the guest history's preference store.
val ChannelNavigator.backing: TaggedHolder get() = holder as TaggedHolder
