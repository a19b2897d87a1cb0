/*
 * Runs one of four channel-page reactions from a single callback, picked by kind. Kind 0 switches
 * feeds and subscribes a kind 1 instance to the new feed's pager, so focus state follows loading.
 * Kind 2 reports a failed subscription change, and any other kind opens the unsubscribe
 * confirmation. Every branch works on shared ChannelPage fields such as pendingLoad and playAll.
 */
package dev.prilaria.tv.browse

import dev.prilaria.tv.R
import dev.prilaria.tv.content.ItemsState
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.ui.UiHelper

class BrowseCallback(
    private val screen: ChannelPage,
    private val kind: Int,
) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        val page = screen
        when (kind) {
            0 -> {
                val index = p1 as Int
                val feed = page.controllers[index]
                // The listener on the previous feed's pager is cancelled first, so its late
                // updates can no longer change focus state for the new feed.
                page.pendingLoad?.cancel()
                // Only grid adapters of playable items get a pager; otherwise pager is null,
                // hasItems is false and pendingLoad becomes null.
                val pager = if (feed.source is PlayableGridAdapter) feed.pager else null
                val hasItems = pager?.state?.items?.isNotEmpty() == true
                ChannelPage.applyFocusState(page, hasItems)
                page.playAll.setOnClickListener(ChannelClickListener(1, pager, page))
                page.pendingLoad = pager?.addListener(BrowseCallback(page, 1))
                return Unit
            }
            1 -> {
                val state = p1 as ItemsState
                ChannelPage.applyFocusState(page, state.items.isNotEmpty())
                return Unit
            }
            2 -> {
                val enabled = p1 as Boolean
                // The toast appears only while the subscription view is shown; enabled true names
                // the subscribe action in the message.
                if (page.subscription.isShown) {
                    val context = page.subscription.context
                    val action = context.getString(
                        if (enabled) R.string.channel_subscribe else R.string.channel_unsubscribe,
                    )
                    val message = context.getString(
                        R.string.channel_subscription_failed,
                        action,
                    )
                    UiHelper.showToast(context, message)
                }
                return Unit
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val proceed = p1 as () -> Any?
                val host = page.navigator.overlays as OverlayHost
                OverlayPresenter.showUnsubscribeConfirm(
                    host,
                    page.subscription,
                    page.name.text.toString(),
                    proceed,
                )
                return Unit
            }
        }
    }
}
