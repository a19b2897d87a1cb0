/*
 * Names that callers in other files use for members and classes of this package, each joined to
 * the member or class that does that work.
 */
package app.dispatch

import app.collections.SparseBooleanArrayBuilder
import com.dortevo.mediaserviceinterfaces.data.MediaItem
import dev.prilaria.tv.account.AccountAction

/** BranchLambda's name for a page stack's overlay host (kind 17 keeps it in extra). */
val ComponentHolder.host: Any? get() = extra

/* Names that the search page calls on ComponentHolder, joined to its existing members. */
// Search pages hand a typed converter and no loader; the page then comes from the fallback.
fun <T> ComponentHolder.loadAccountAsync(
    id: String?,
    done: (Any?) -> Unit,
    mapper: (MediaItem) -> T,
    scope: String?,
    loader: (() -> Any?)?,
    fallback: () -> Any?
) = runAsyncSupplier(done, AccountAction(loader, this, id, { mapper(it as MediaItem) }, scope, fallback, 2))

// SIGN_IN_CACHE under the names the history actions call: put records an owner's state, remove drops its entry.
fun TaggedHolder.put(owner: String, auth: Boolean?, tag: SparseBooleanArrayBuilder?, force: Boolean) =
    updateOwnerState(owner, auth, tag, force)

fun TaggedHolder.remove(owner: String) {
    val store = target as HashMap<*, *>
    synchronized(store) { store.remove(owner) }
}

/* Names DispatchedAction (kinds 18, 24) calls on the sign-in cache (TaggedHolder kind 11). */
/** Records [owner]'s history state; an entry with no owner records nothing. */
fun TaggedHolder.report(owner: String?, paused: Boolean?, tag: SparseBooleanArrayBuilder?, force: Boolean) {
    if (owner != null) updateOwnerState(owner, paused, tag, force)
}

/** Marks [owner]'s cached state as changed, so older answers for it are stale. */
fun TaggedHolder.reset(owner: String) = incrementOwnerCount(owner)

/* The preference role's names (kind 13) as the library page and its history sheet call them. */
/** The stored flag under [key], or null when none is stored. */
fun TaggedHolder.q(key: String): Boolean? = getBooleanPref(key)

fun TaggedHolder.get(key: String): Boolean? = getBooleanPref(key)

/** Writes [entries] (String or Boolean values). */
fun TaggedHolder.put(entries: Map<String, *>) = writePreferences(entries)

/*
 * The player's names on the shared loader and the holder's view.
 */
/** Runs [work] on the IO scheduler and hands its Result to [done] on the main thread. */
fun ComponentHolder.request(done: (Any?) -> Any?, work: () -> Any?) = runAsyncSupplier({ done(it) }) { runCatching { work() } }

/** The view a holder keeps (AnimatorUpdateHandler's last kind invalidates its parent). */
val TaggedHolder.anchor: Any?
    get() = target
