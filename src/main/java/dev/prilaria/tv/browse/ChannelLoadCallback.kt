/*
 * Result of a subscribe or unsubscribe request sent by ChannelSubscribeController. A result for an
 * older generation, another account or a released controller is dropped. Success stores the new
 * status and tells the presenter's subscription listeners; a failure hands the requested action
 * (true for subscribe) to onResult, which shows the failure.
 */
package dev.prilaria.tv.browse

import dev.prilaria.tv.content.youtube.YouTubeContentRepository

class ChannelLoadCallback(
    val controller: ChannelSubscribeController,
    val generation: Int,
    val accountId: String,
    val subscribe: Boolean,
    val onResult: (Any?) -> Any?,
) : (Result<Any?>) -> Unit {
    override fun invoke(result: Result<Any?>) {
        val c = controller
        if (c.released || c.generation != generation) return
        if ((c.source as YouTubeContentRepository).accountStore.currentAccount()?.id != accountId) return
        c.refreshing = false
        if (result.isSuccess) {
            c.subscribed = subscribe
            c.applyState(c.subscriptionState())
            c.actions.notifySubscriptionChanged(c.channel, subscribe)
        } else {
            c.applyState(c.subscriptionState())
            onResult(subscribe)
        }
    }
}
