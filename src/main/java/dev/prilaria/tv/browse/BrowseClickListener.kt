/*
 * Handles clicks in the channel page header, choosing subscription, in-channel search or the about
 * view by the action code given at construction.
 */
package dev.prilaria.tv.browse

import android.view.View
import dev.prilaria.tv.content.Channel
import dev.prilaria.tv.search.SearchPage

/**
 * Click handler for the channel page header: action 0 toggles the subscription
 * (with sign-in available), 1 opens a search within the channel, any other
 * shows the channel loader's details for the clicked view.
 */
class BrowseClickListener(val page: ChannelPage, val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                // When subscriptionControl is null, the safe call makes the click do nothing; the
                // two ChannelPageCallbacks with codes 2 and 3 are passed as the toggle's result
                // handlers.
                page.subscriptionControl
                    ?.withSubscription(
                        page.actions::signIn, ChannelPageCallback(page, 2), ChannelPageCallback(page, 3))
            }
            1 -> {
                // The search opens only when this check on channelId fails; the channel's name is
                // taken from the header's visible text.
                if (!page.channelId.isBlank()) {
                    page.navigator
                        .push(
                            SearchPage(
                                page.repository,
                                null,
                                page.actions,
                                channel =
                                    Channel(
                                        page.channelId,
                                        page.name.text.toString(),
                                        null,
                                    ),
                            ))
                }
            }
            else -> {
                // Any code other than 0 or 1 lands here, and this does nothing when channelLoader
                // is null.
                page.channelLoader?.showAbout(view, null)
            }
        }
    }
}
