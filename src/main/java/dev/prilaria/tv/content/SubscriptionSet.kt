/*
 * The signed-in account's subscriptions: the subscribed channel ids, for membership checks, and
 * the loader of the subscriptions' videos, which builds them on first use.
 */
package dev.prilaria.tv.content

class SubscriptionSet(val channelIds: MutableSet<String>, val videoLoader: (Any?) -> Any?) {
    /** Set by SubscriptionDirectory when it keeps this set: whose list it is and until when. */
    var owner: Owner? = null
    var expiresAt = 0L
    /** The ids a follow or unfollow edits in place. */
    val ids: MutableSet<String> get() = channelIds
    /** The owner the list belongs to, as the snapshot checks compare it. */
    val key: Owner? get() = owner
    /** The videos' loader under the name the subscriptions page runs it by. */
    val config: (Any?) -> Any? get() = videoLoader
}

/** The kept subscription list under the name the subscribe button's check reads it by. */
typealias SubscriptionSnapshot = SubscriptionSet
