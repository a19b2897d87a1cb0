/*
 * Callback for the subscriptions page that branches on `kind`. Kinds 0 to 2 open sign-in from the
 * menu, focus an item by id when only unwatched videos are shown, or test whether a video is
 * completely unwatched. Every other kind receives a `Result` holding a list of channels. On
 * success, it appends channels not yet indexed and notifies the adapter. On failure, unless
 * sign-in is required, it flags the page for refresh and notifies an insertion one past the
 * channel count.
 */
package dev.prilaria.tv.browse

import dev.prilaria.tv.content.Channel
import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.Video

class BrowseCallback2(
    val owner: SubscriptionsPage,
    val kind: Int
) : (Any?) -> Any? {
    override fun invoke(result: Any?): Any? {
        when (kind) {
            0 -> {
                VideoActionMenus.signInFromMenu(owner.actions)
                return Unit
            }
            1 -> {
                val id = result as String
                if (owner.unwatchedOnly) owner.panel.focusItemById(id)
                return Unit
            }
            2 -> {
                val video = result as Video
                return owner.actions.progress.watchedPercent(video) == 0
            }
        }
        val loaded = result as Result<*>
        owner.feedLoad = null
        val adapter = owner.adapter
        val store = owner.channelItems
        loaded.onSuccess { value ->
            val size = store.size
            for (channel in value as List<Channel>) {
                val index = owner.indexByChannelId
                if (index.containsKey(channel.id)) continue
                store.add(channel)
                // Stores the channel's 1-based position, matching the +1 offset used in adapter
                // notifications.
                index[channel.id] = store.size
            }
            if (store.size > size) {
                // The range starts one past the old size because adapter positions are shifted by
                // one. Example: 3 stored channels plus 2 new ones notify positions 4 and 5.
                adapter.notifyItemRangeInserted(size + 1, store.size - size)
            }
        }.onFailure { error ->
            if ((error as? ContentException)?.errorType != ErrorKind.SIGN_IN_REQUIRED) {
                owner.needsRefresh = true
                adapter.notifyItemInserted(store.size + 1)
            }
        }
        return Unit
    }
}
