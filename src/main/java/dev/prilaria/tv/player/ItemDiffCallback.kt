/*
 * Drives a list diff in one of two modes. Mode 0 compares an old video list (title) with a
 * QueueAdapter's current items. It counts a row as the same item when the ids match, and as
 * unchanged only when it is the very same object whose selection state did not change. Other modes
 * compare by equals.
 */
package dev.prilaria.tv.player

import dev.prilaria.tv.content.Video
import java.io.Serializable

/**
 * With [currentSelected] 0 diffs queue videos against a [QueueAdapter]'s items, treating a change of the
 * selected id ([footer] before, [divider] after) as a content change; otherwise diffs plain lists.
 */
class ItemDiffCallback(
    val title: List<*>,
    val body: Any?,
    val footer: Any?,
    val divider: Serializable?,
    val currentSelected: Int,
) : androidx.recyclerview.widget.DiffUtil.Callback() {

    /**
     * For example, a video that matched footer before but not divider after counts as changed,
     * even as the same object.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = when (currentSelected) {
        0 -> {
            val adapter = body as QueueAdapter
            title[oldItemPosition] === adapter.items[newItemPosition] &&
                ((title[oldItemPosition] as Video).id == footer as String?) ==
                ((adapter.items[newItemPosition] as Video).id == divider as String?)
        }
        else -> (footer as List<*>)[oldItemPosition] == (divider as ArrayList<*>)[newItemPosition]
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = when (currentSelected) {
        // Items count as the same when their ids match, even if the objects differ.
        0 -> (title[oldItemPosition] as Video).id == ((body as QueueAdapter).items[newItemPosition] as Video).id
        else -> title[oldItemPosition] == (body as List<*>)[newItemPosition]
    }

    /**
     * Size of the new list, the adapter's items in mode 0.
     */
    override fun getNewListSize(): Int = when (currentSelected) {
        0 -> (body as QueueAdapter).items.size
        else -> (body as List<*>).size
    }

    /**
     * Size of the old list, which is title in every mode.
     */
    override fun getOldListSize(): Int = when (currentSelected) {
        0 -> title.size
        else -> title.size
    }
}
