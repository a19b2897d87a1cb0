/*
 * The channel page's play-all button: plays the selected tab's feed from its first video. Without
 * a pager (a tab of playlists) the click does nothing.
 */
package dev.prilaria.tv.browse

import android.view.View
import dev.prilaria.tv.content.PagingController
import dev.prilaria.tv.player.ItemRequest
import dev.prilaria.tv.player.PlaybackQueue

class ChannelClickListener(val kind: Int, val pager: PagingController?, val page: ChannelPage) : View.OnClickListener {
    override fun onClick(view: View) {
        val feed = pager ?: return
        if (feed.state.items.isEmpty()) return
        page.actions.play(ItemRequest(PlaybackQueue(feed, 0)))
    }
}
