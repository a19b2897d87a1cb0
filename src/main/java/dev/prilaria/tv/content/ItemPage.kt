/*
 * One page of items with an optional continuation token.
 */
package dev.prilaria.tv.content

class ItemPage(val items: List<*>, val continuationToken: String?) {
    /** The continuation token under the name some callers use. */
    val continuation: String? get() = continuationToken
}

/** A page of a continued feed under the name the watch-next tasks use. */
typealias FeedPage = ItemPage
