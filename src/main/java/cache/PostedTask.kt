/*
 * The card update BranchLambda 18 posts to a grid: kind 9 redraws the card of the item with the
 * given id, if the adapter still holds it.
 */
package cache

import dev.prilaria.tv.browse.FeedAdapter

class PostedTask(val adapter: Any?, val view: Any?, val itemId: Any?, val kind: Int) : Runnable {
    override fun run() {
        val feed = adapter as FeedAdapter
        val position = feed.indexOfId(itemId as String)
        if (position >= 0) feed.notifyItemChanged(position)
    }
}
