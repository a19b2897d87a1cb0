/*
 * Small actions bound to an owner, chosen by kind. Kind 0 runs when the save-to-playlist popup is
 * hidden and cancels its pending playlist request; kind 2 is a channel card's select action and
 * opens the channel page of the card's channel through the presenter.
 */
package dev.prilaria.tv.browse

import dev.prilaria.tv.content.Channel

class ActionDispatcher(val owner: Any?, val kind: Int) : () -> Any?, (Any?, Any?) -> Any? {
    override fun invoke(): Any? {
        val presenter = owner as SaveToPlaylistPresenter
        presenter.pendingRequest?.cancel()
        presenter.pendingRequest = null
        return Unit
    }

    override fun invoke(item: Any?, card: Any?): Any? {
        val channel = item as? Channel ?: return Unit
        (owner as BrowsePresenter).openChannelPage(channel.id, channel.name)
        return Unit
    }
}
