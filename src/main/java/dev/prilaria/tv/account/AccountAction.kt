/*
 * The supplier ComponentHolder.loadAccountAsync runs on its IO scheduler: one page of groups,
 * continued from id when it is set. A loader gives the groups directly; without one, fallback
 * gives an observable whose list is awaited, and a continuation is then fetched through the
 * service's observable call.
 */
package dev.prilaria.tv.account

import app.dispatch.ComponentHolder
import com.dortevo.mediaserviceinterfaces.data.MediaItem
import dev.prilaria.tv.content.youtube.SourceMapper

class AccountAction(
    private val loader: (() -> Any?)?,
    private val owner: ComponentHolder,
    private val id: String?,
    private val mapper: (Any?) -> Any?,
    private val scope: String?,
    private val fallback: () -> Any?,
    private val kind: Int
) : () -> Any? {
    override fun invoke(): Any? {
        val map: (MediaItem) -> Any? = { mapper(it) }
        return if (loader != null) {
            owner.loadGroupFromSession(id, map, scope, true, SourceMapper(loader, 0) as () -> Any?)
        } else {
            owner.loadGroupFromSession(id, map, scope, false, SourceMapper(fallback, 1) as () -> Any?)
        }
    }
}
