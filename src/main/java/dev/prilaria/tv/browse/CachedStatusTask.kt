/*
 * Answers a channel's subscription status from the cached subscription list, posted to the main
 * thread by ChannelSubscribeController.refresh.
 */
package dev.prilaria.tv.browse

import dev.prilaria.tv.content.SubscriptionSet
import java.util.function.Supplier

class CachedStatusTask(
    val subscriptions: Any?,
    val cached: SubscriptionSet,
    val callback: (Any?) -> Any?,
    val channelId: String,
    val kind: Int,
) : Supplier<Any?> {
    override fun get(): Any? = callback(Result.success(cached.channelIds.contains(channelId)))
}
