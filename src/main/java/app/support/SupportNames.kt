/*
 * Names that callers in other files use for members and classes of this package, each joined to
 * the member or class that does that work.
 */
package app.support

import android.view.View
import android.widget.TextView
import dev.prilaria.tv.content.SessionCache
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.focus.FocusList
import dev.prilaria.tv.focus.FocusScope
import dev.prilaria.tv.player.QueueAdapter
import dev.prilaria.tv.shell.OverlayHost
import kotlin.jvm.internal.Ref

/*
 * The queue sheet's rebuild after a pick or an edit (IdSelectionCallback, ItemRemoveClickListener):
 * the list shows the queue's videos again with the chosen one selected.
 */
/**
 * Refills [adapter] (and [items]) from [list], else [fallback]; the selection is [select], else the one recorded
 * in [selected], else the playing video ([currentId]). The other views keep what they show.
 */
@Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
fun AppHelpers.updateQueueSheet(
    list: () -> Any?,
    currentId: () -> Any?,
    selected: Ref.ObjectRef<String?>,
    label: TextView,
    catalog: SessionCache,
    footer: View,
    focusList: FocusList,
    scope: FocusScope,
    fallback: () -> Any?,
    items: ArrayList<Any?>,
    adapter: QueueAdapter,
    overlays: OverlayHost,
    anchor: View,
    select: String?,
) {
    val videos = list() as? List<Video> ?: fallback() as? List<Video> ?: adapter.items
    items.clear()
    items.addAll(videos)
    adapter.items = videos
    adapter.selectedId = select ?: selected.element ?: currentId() as String?
    adapter.notifyDataSetChanged()
}
