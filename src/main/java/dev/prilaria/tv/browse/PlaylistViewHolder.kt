/*
 * Binds a Playlist into a card view and loads its cover from the adapter's shared thumbnails
 * object, looking the URL up in playlistCovers by playlist id. The child views are looked up once
 * in the constructor; bind runs for each item, and recycle cancels any image load when the card is
 * reused.
 */
package dev.prilaria.tv.browse

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import dev.prilaria.tv.R
import dev.prilaria.tv.content.Playlist

/** Playlist card: cover thumbnail, title, channel and video count. */
internal class PlaylistViewHolder(val adapter: ThumbnailCardAdapter, view: View) : BaseViewHolder<Playlist>(view) {

    val cover: ImageView = view.findViewById(R.id.cover)
    val title: TextView = view.findViewById(R.id.title)
    val meta: TextView = view.findViewById(R.id.meta)
    val count: TextView = view.findViewById(R.id.count)

    init {
        // Clips the cover frame's children to the frame's outline.
        view.findViewById<View>(R.id.cover_frame).clipToOutline = true
    }

    override fun bind(position: Int, item: Playlist) {
        title.text = item.title
        meta.text = item.channel
        count.text = itemView.context.getString(R.string.playlist_count, item.videoCount)
        val thumbnails = adapter.thumbnails
        val url = thumbnails.playlistCovers[item.id]
        if (url != null) {
            thumbnails.load(url, cover)
        } else {
            // Cancelling when no cover is cached keeps a reused card from finishing the previous
            // playlist's image load.
            thumbnails.cancel(cover)
        }
        itemView.contentDescription = item.title
    }

    override fun recycle() {
        adapter.thumbnails.cancel(cover)
    }
}
