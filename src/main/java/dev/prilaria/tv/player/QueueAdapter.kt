/*
 * Lists the play queue in the queue sheet: one card per video with its title and channel, and a
 * check on the selected video. A click plays the video; a long press (as LongClickHandler kind 0) and the browse
 * KeyHandler (kind 2, menu key) send edits to onEdit. AppHelpers.updateQueueSheet
 * swaps in new items and diffs them with ItemDiffCallback.
 */
package dev.prilaria.tv.player

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import dev.prilaria.tv.R
import dev.prilaria.tv.content.Video

class QueueAdapter(
    val onVideoClick: (String) -> Unit,
    val onEdit: (String) -> Unit,
) : RecyclerView.Adapter<CardViewHolder>() {

    /** The videos shown, in queue order. */
    var items: List<Video> = emptyList()

    /** Id of the video that carries the check, or null for none. */
    var selectedId: String? = null

    /** Gives the queue's videos again; refresh shows them. */
    var reload: (() -> Any?)? = null

    fun refresh() {
        reload?.let { items = it() as List<Video> }
        notifyDataSetChanged()
    }

    fun indexOfVideo(id: String): Int = items.indexOfFirst { it.id == id }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_queue_card, parent, false)
        view.setOnClickListener { onVideoClick((it.tag as Video).id) }
        view.setOnLongClickListener { onEdit((it.tag as Video).id); true }
        return CardViewHolder(view)
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        val video = items[position]
        holder.itemView.tag = video
        holder.label.text = video.title
        holder.meta.text = video.channel
        holder.check.visibility = if (video.id == selectedId) View.VISIBLE else View.INVISIBLE
    }
}
