/*
 * Loads scoped to the account that was current when they started. The viewer is the current
 * account key; a result reaches its callback only while that account is still current, and
 * otherwise arrives as a SIGN_IN_REQUIRED failure.
 */
package dev.prilaria.tv.content.youtube

import dev.prilaria.tv.DispatchSupplier
import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.ErrorKind
import support.MainThreadLoader

/** The account a load runs for; [endpoints] is its account key, null when signed out. */
data class MetadataOwner(val endpoints: String?)

class ViewerScopedLoader(
    val loader: MainThreadLoader,
    val channelMapper: ChannelMapper,
    val viewerProvider: DispatchSupplier,
    val accountsProvider: DispatchSupplier,
) {
    fun currentViewer(): MetadataOwner = MetadataOwner(viewerProvider.get() as String?)

    fun isCurrent(owner: MetadataOwner): Boolean = currentViewer() == owner

    // The names the media tasks read these by.
    val runner: MainThreadLoader get() = loader
    fun newToken(): MetadataOwner = currentViewer()
    fun isEnabledFor(owner: MetadataOwner): Boolean = isCurrent(owner)
}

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
            val current = (c as ViewerScopedLoader).isCurrent(b as MetadataOwner)
            done(if (current) p else Result.failure<Any>(ContentException(ErrorKind.SIGN_IN_REQUIRED)))
        }
        else -> (c as (LoadScope, MetadataOwner) -> Any)(p as LoadScope, a as MetadataOwner)
    }
}
