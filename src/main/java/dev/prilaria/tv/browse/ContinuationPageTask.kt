/*
 * The work ComponentHolder.loadGroupAsync runs on its IO scheduler: one page of groups, continued
 * from continuation when it is set, else taken from firstPage, with each item mapped by mapper.
 */
package dev.prilaria.tv.browse

import app.dispatch.ComponentHolder
import com.dortevo.mediaserviceinterfaces.data.MediaItem

class ContinuationPageTask(
    private val continuation: String?,
    private val owner: ComponentHolder,
    private val scope: String?,
    private val mapper: (Any?) -> Any?,
    private val firstPage: () -> Any?
) : (Any?) -> Any? {
    override fun invoke(token: Any?): Any? {
        val map: (MediaItem) -> Any? = { mapper(it) }
        return owner.loadGroupFromSession(continuation, map, scope, true, firstPage)
    }
}
