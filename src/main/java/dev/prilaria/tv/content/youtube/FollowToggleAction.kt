/*
 * Serves as the completion handler of a follow or unfollow request. A failure, a null account or a
 * switch to another account leaves the store untouched, yet the callback gets the result in every
 * case. Any local update happens first, so the callback already sees the changed ids.
 */
package dev.prilaria.tv.content.youtube

import dev.prilaria.tv.browse.ChannelLoadCallback
import dev.prilaria.tv.content.Owner

/**
 * On success, applies the toggle to the followed ids of the account it was
 * sent for and refreshes that account's pending entry, then forwards the
 * result.
 */
class FollowToggleAction(
    private val account: Owner?,
    private val store: ToggleAction,
    private val channelId: String,
    private val subscribed: Boolean,
    private val callback: ChannelLoadCallback,
) : (Result<Any?>) -> Unit {
    override fun invoke(result: Result<Any?>) {
        if (result.isSuccess && account != null) {
            val feed = store.subscriptions
            // Only state of the account that is still current is touched.
            if (feed.currentOwner() == account) {
                feed.followed?.takeIf { it.owner == account }?.let { followed ->
                    if (subscribed) followed.ids.add(channelId) else followed.ids.remove(channelId)
                }
                feed.pendingRefresh?.takeIf { it.owner == account }?.let(feed::refresh)
            }
        }
        callback.invoke(result)
    }
}
