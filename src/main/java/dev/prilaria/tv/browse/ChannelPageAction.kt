/*
 * The channel a channel page shows, as its tabs' card menus ask for it (kind 0): the menu leaves
 * out its Channel row for cards of that channel.
 */
package dev.prilaria.tv.browse

class ChannelPageAction(val page: ChannelPage, val kind: Int) : () -> String? {
    override fun invoke(): String? = page.channelId
}
