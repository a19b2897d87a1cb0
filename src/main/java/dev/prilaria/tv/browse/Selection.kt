/*
 * The card binder that bindMenuHandlers (kind 0, video grids) and bindSectionHandler (kind 1,
 * channel and playlist shelves) put on an adapter: a click on a card plays its video, or opens
 * the channel or playlist page it stands for.
 */
package dev.prilaria.tv.browse

import dev.prilaria.tv.content.Channel
import dev.prilaria.tv.content.Playlist
import dev.prilaria.tv.content.Video

class Selection(val presenter: BrowsePresenter, val kind: Int) : (Any?, Any?) -> Any? {
    override fun invoke(item: Any?, card: Any?): Any? {
        when (item) {
            is Video -> presenter.playVideo(item, false)
            is Playlist -> presenter.openPlaylist(item)
            is Channel -> presenter.openChannelPage(item.id, item.name)
        }
        return Unit
    }
}
