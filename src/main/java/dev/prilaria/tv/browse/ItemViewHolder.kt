/*
 * Binds one grid card as either a channel card or a notification card, with variant choosing the
 * views and the bind logic. The two-argument constructor gives a channel card with an avatar. The
 * constructor with an extra Byte gives a notification card on the video card layout, with the
 * video's cover, and the byte's value is never read. Images load through the ThumbnailCardAdapter's
 * loader on bind and are cleared on unbind, so a recycled card does not keep the previous item's
 * image.
 */
package dev.prilaria.tv.browse

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import dev.prilaria.tv.R
import dev.prilaria.tv.content.Channel
import dev.prilaria.tv.content.Notification

class ItemViewHolder : BaseCardHolder {

    /**
     * 0 for a channel card, 1 for a notification card; bind and unbind branch on it.
     */
    val variant: Int
    val adapter: BaseAdapter
    val image: ImageView
    val title: TextView
    val meta: TextView

    constructor(adapter: ThumbnailCardAdapter, view: View) : super(view) {
        variant = 0
        this.adapter = adapter
        image = view.findViewById<View>(R.id.avatar) as ImageView
        title = view.findViewById<View>(R.id.title) as TextView
        meta = view.findViewById<View>(R.id.meta) as TextView
    }

    // Notification card
    constructor(adapter: ThumbnailCardAdapter, view: View, variantTag: Byte) : super(view) {
        variant = 1
        this.adapter = adapter
        image = view.findViewById<View>(R.id.cover) as ImageView
        title = view.findViewById<View>(R.id.title) as TextView
        meta = view.findViewById<View>(R.id.meta) as TextView
        // Clipping makes the cover follow the frame's outline.
        view.findViewById<View>(R.id.cover_frame).clipToOutline = true
        // Hide the overlays that only video cards use
        val ids = intArrayOf(R.id.length, R.id.live, R.id.watch_badge, R.id.progress)
        // All four views must exist in the inflated layout, otherwise reading a missing one throws
        // here.
        for (id in ids) view.findViewById<View>(id).visibility = View.GONE
    }

    override fun bind(position: Int, item: Any?) {
        when (variant) {
            0 -> {
                val channel = item as Channel
                val name = channel.name
                this.title.text = name
                val subscribers = channel.subscribers
                // A null subtitle gives empty text and hides the meta line entirely.
                val text = subscribers ?: ""
                val metaView = meta
                metaView.text = text
                metaView.visibility = if (subscribers == null) View.GONE else View.VISIBLE
                (adapter as ThumbnailCardAdapter).thumbnails.loadChannelAvatar(channel.id, image)
                // The title doubles as the accessibility description.
                itemView.contentDescription = name
            }
            else -> {
                val notification = item as Notification
                val name = notification.message
                this.title.text = name
                val count: String? = notification.sent
                val text = count ?: ""
                val metaView = meta
                metaView.text = text
                metaView.visibility = if (count == null) View.GONE else View.VISIBLE
                (adapter as ThumbnailCardAdapter).thumbnails.bindVideoCover(notification.video, image, false)
                itemView.contentDescription = name
            }
        }
    }

    override fun unbind() {
        when (variant) {
            0 -> {
                (adapter as ThumbnailCardAdapter).thumbnails.cancelLoad(image)
            }
            else -> {
                (adapter as ThumbnailCardAdapter).thumbnails.cancelLoad(image)
            }
        }
    }


}
