/*
 * Returns the page's channelId for kind 0, otherwise the displayed channel name.
 */
package dev.prilaria.tv.browse

class BrowseValueProvider(
    private val screen: ChannelPage,
    private val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? =
        when (kind) {
            0 -> screen.channelId
            else -> screen.name.text.toString()
        }
}
