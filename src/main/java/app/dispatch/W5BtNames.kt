/* Names that the search page calls on ComponentHolder, joined to its existing members. */
package app.dispatch

import app.collections.SparseBooleanArrayBuilder
import com.dortevo.mediaserviceinterfaces.data.MediaItem
import dev.prilaria.tv.account.AccountAction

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
