/*
 * Loads scoped to the account that was current when they started. The viewer is TintHelper's
 * owner (revision and account key, read stably); a result reaches its callback only while that
 * owner is still current, and otherwise arrives as a SIGN_IN_REQUIRED failure.
 */
package dev.prilaria.tv.content.youtube

import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.ErrorKind

/** The owner-checking loader: TintHelper's owner layout, under the name the repository wires. */
typealias ViewerScopedLoader = TintHelper

/** The same loader under the name the watch-next pages use. */
typealias WatchNextLoader = TintHelper

/** The account a load runs for. */
typealias MetadataOwner = VideoOwner

/** The owner's account key, null when signed out. */
val VideoOwner.endpoints: String? get() = id

/**
 * The two halves of a viewer-scoped load. Kind 16 delivers a Result to the callback in [a] while
 * the viewer in [b] is still current on the loader in [c]. Kind 17 runs the request in [c],
 * a (LoadScope, MetadataOwner) function, for the viewer in [a].
 */
class ViewerTask(val a: Any?, val b: Any?, val c: Any?, val kind: Int) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p: Any?): Any? = when (kind) {
        16 -> {
            val done = a as (Any?) -> Unit
            val viewer = b as MetadataOwner?
            val current = viewer != null && (c as ViewerScopedLoader).isCurrentOwner(viewer)
            done(if (current) p else Result.failure<Any>(ContentException(ErrorKind.SIGN_IN_REQUIRED)))
        }
        else -> {
            // No stable owner means the account changed while it was read.
            val viewer = a as MetadataOwner? ?: throw ContentException(ErrorKind.SIGN_IN_REQUIRED)
            (c as (LoadScope, MetadataOwner) -> Any)(p as LoadScope, viewer)
        }
    }
}
