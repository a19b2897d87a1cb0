/*
 * Builds the rows and sheets the player's menus show: an action row of a menu panel, and the
 * queue sheet (the queue's videos, the playing one checked; a click plays a video, a long press
 * removes it from the queue).
 */
package sheets

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dev.prilaria.tv.R
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.focus.FocusScope
import dev.prilaria.tv.player.MenuBuilder
import dev.prilaria.tv.player.QueueAction
import dev.prilaria.tv.player.QueueAdapter
import dev.prilaria.tv.shell.OverlayHost

object MenuSheets {
    /** Adds a row to [scope]; a click closes [panel] when it is on top, then runs [action]. */
    @JvmStatic
    fun addAction(
        inflater: LayoutInflater,
        scope: FocusScope,
        overlays: OverlayHost,
        panel: View,
        labelRes: Int,
        iconRes: Int,
        action: () -> Any?,
    ): View = MenuBuilder.addMenuItem(inflater, scope, iconRes, scope.context.getString(labelRes)) {
        if (overlays.isCurrentPanel(panel)) overlays.dismiss()
        action()
    }

    /**
     * Shows the queue sheet anchored to [anchor] and returns its adapter, which [onEdit] results
     * redraw. [currentId], [items] and [index] read the queue; [onEdit] gets (id, action) and tells
     * whether the queue changed; [onClose] runs when the sheet closes; [onSelect] gets the id of a
     * clicked video. The cover loader and store are not read: queue cards show no covers.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun showQueueSheet(
        overlays: OverlayHost,
        anchor: View,
        currentId: () -> Any?,
        loader: Any?,
        store: Any?,
        items: () -> Any?,
        index: () -> Any?,
        onEdit: (Any?, Any?) -> Any?,
        onClose: () -> Any?,
        onSelect: (Any?) -> Any?,
    ): QueueAdapter {
        val context = anchor.context
        val panel = LayoutInflater.from(context).inflate(R.layout.view_card_menu, overlays, false)
        panel.findViewById<TextView>(R.id.title).setText(R.string.player_queue)
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        lateinit var adapter: QueueAdapter
        adapter = QueueAdapter({ id -> onSelect(id) }) { id ->
            if (onEdit(id, QueueAction.REMOVE) == true) {
                adapter.items = items() as List<Video>
                adapter.notifyDataSetChanged()
                if (adapter.items.isEmpty() && overlays.isCurrentPanel(panel)) overlays.dismiss()
            }
        }
        adapter.items = items() as List<Video>
        adapter.selectedId = currentId() as String?
        list.adapter = adapter
        panel.findViewById<FocusScope>(R.id.options).addView(list)
        overlays.showPanel(panel, anchor, focusInside = {
            list.scrollToPosition(index() as Int)
            list.requestFocus()
        }, afterClose = onClose)
        return adapter
    }
}
