/*
 * Routes two-argument calls to one of eleven behaviours chosen by the integer selector, each run
 * against a bound receiver of a fixed type. Depending on the selector, it updates watch state,
 * reorders or removes queued videos, starts or joins a cached stream lookup, builds menu entries,
 * updates the subscriptions column, hashes a video id for a background lookup, starts paged
 * library fetches, or applies caption styling. Each instance handles a single selector, so the
 * arguments and the receiver must match the types that branch casts them to.
 */
package dev.prilaria.tv

import kotlin.jvm.internal.FunctionReferenceImpl
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.dispatch.SwitchTaskRunnable
import dev.prilaria.tv.account.ActionRunner
import dev.prilaria.tv.browse.BrowseFeed
import dev.prilaria.tv.browse.Canceller
import dev.prilaria.tv.browse.ModeAction
import dev.prilaria.tv.browse.NoopCanceller
import dev.prilaria.tv.browse.PlaylistMenu
import dev.prilaria.tv.browse.SpanItem
import dev.prilaria.tv.browse.SubscriptionsPage
import dev.prilaria.tv.browse.VideoActionMenus
import dev.prilaria.tv.content.CacheEntry2
import dev.prilaria.tv.content.Channel
import dev.prilaria.tv.content.LoadState
import dev.prilaria.tv.content.Owner
import dev.prilaria.tv.content.PlaybackSlot
import dev.prilaria.tv.content.PlaylistAccess
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.content.youtube.ChannelLoaderTask
import dev.prilaria.tv.content.youtube.ContentServiceAccess
import dev.prilaria.tv.content.youtube.DelegatingFunction
import dev.prilaria.tv.content.youtube.LibraryLoaderTask
import dev.prilaria.tv.content.youtube.VideoMapper
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.focus.FocusList
import dev.prilaria.tv.player.PlaybackController
import dev.prilaria.tv.player.PlayerControls2
import dev.prilaria.tv.player.QueueAction
import dev.prilaria.tv.settings.PrefsChoice
import dev.prilaria.tv.settings.SettingsEvent
import functions.ValueCallback
import lambdas.BranchLambda
import java.security.MessageDigest
import java.util.Arrays

/**
 * The arguments go to the superclass in a different order, with ownerClass before boundReceiver;
 * selector alone decides which branch invoke runs.
 */
class LambdaDispatcher(
    arity: Int,
    boundReceiver: Any?,
    ownerClass: Class<*>,
    functionName: String,
    signature: String,
    val selector: Int,
) : FunctionReferenceImpl(arity, boundReceiver, ownerClass, functionName, signature, 0), (Any?, Any?) -> Any? {

    /**
     * Each branch casts first, second and the receiver to its own types, so a mismatched argument
     * throws ClassCastException instead of falling through to another branch.
     */
    override fun invoke(first: Any?, second: Any?): Any? {
        val selector = this.selector
        var name: String? = null
        // Only the queue branch assigns this, so when the playlist-menu branch returns it, the
        // value is always null.
        var fallback: Any? = null
        // Stays true unless the queue branch hits a failure case, and only that branch returns it.
        var ok = true
        when (selector) {
            // Forwards the two nullable strings to the activity unchanged and returns Unit.
            0 -> {
                val key = first as String?
                val value = second as String?
                val receiver = this.receiver as MainActivity
                receiver.historyDeleted(key, value)
                return Unit
            }
            // Removes or moves the video with this id in the play history list, returning true
            // only when the list actually changed.
            1 -> {
                val videoId = first as String
                val action = second as QueueAction
                val receiver = this.receiver as PlaybackController
                val history = receiver.playlistHistory
                // While a player exists the list is left untouched and false is returned.
                if (!receiver.hasPlayer()) {
                    // With no current account, name stays null and that null is passed to
                    // setCurrentName.
                    val account = receiver.repository.accountState.current()
                    if (account != null) {
                        name = account.id
                        fallback = name
                    }
                    val removeAction = QueueAction.REMOVE
                    var index = -1
                    if (action == removeAction) {
                        // Removals and swaps change this returned list object directly; the search
                        // stops at the first video whose id matches.
                        val list = history.setCurrentName(name) as ArrayList<Video>
                        var position = 0
                        for (video in list) {
                            if (video.id == videoId) {
                                index = position
                                break
                            }
                            position++
                        }
                        // An id that is not in the list leaves it unchanged and reports false.
                        if (index < 0) {
                            ok = false
                        } else {
                            list.removeAt(index)
                            // Removing the last video calls the history target with false.
                            if (list.isEmpty()) {
                                (history.target as ReferenceDispatcher).invoke(false)
                            }
                        }
                    } else {
                        // Any action other than REMOVE swaps the video with the entry offset
                        // positions away, instead of shifting the whole list.
                        val offset = action.offset
                        val list = history.setCurrentName(name) as ArrayList<Video>
                        var position = 0
                        for (video in list) {
                            if (video.id == videoId) {
                                index = position
                                break
                            }
                            position++
                        }
                        // For example, with [a, b, c], video b at index 1 and offset -1, target is
                        // 0 and the swap gives [b, a, c]; an offset of +2 gives target 3, which is
                        // out of range and yields false.
                        val target = offset + index
                        // index >= 0 is checked as well, because a missing id leaves index at -1
                        // and target could still land inside the list.
                        if (index >= 0 && target >= 0 && target < list.size) {
                            val temp = list.get(index)
                            list.set(index, list.get(target))
                            list.set(target, temp)
                        } else {
                            ok = false
                        }
                    }
                } else {
                    ok = false
                }
                return ok
            }
            2 -> {
                // Returns a canceller for a stream lookup, joining an existing cache entry instead
                // of creating one.
                val video = first as Video
                val callback = second as ValueCallback
                val receiver = this.receiver as LoadState as YouTubeContentRepository
                val streamSource = receiver.prefetcher
                val result: Any?
                if (!video.isDurationUnknown && !video.isShort) {
                    val lookup = streamSource.currentAccountKey()
                    if (lookup == null) {
                        result = NoopCanceller(2)
                    } else {
                        val search = streamSource.httpClient
                        val key = lookup.cacheKey(video.id)
                        val attempts = ActionLambda2(streamSource, lookup, callback, 15)
                        // prune runs before the lookup, so the get below sees the map after
                        // pruning.
                        search.prune()
                        val entry = (search.entries as LinkedHashMap<String, CacheEntry2>).get(key)
                        // No cached entry for this key means nothing is started and
                        // NoopCanceller(0) is returned.
                        if (entry == null) {
                            result = NoopCanceller(0)
                        } else {
                            val slot = PlaybackSlot(attempts)
                            val value = entry.value
                            // A value that is already present is delivered at once through the
                            // dispatcher; otherwise the slot waits in the entry's listeners.
                            if (value != null) {
                                search.executor(ActionRunner(slot, attempts, value, 10))
                            } else {
                                entry.listeners.add(slot)
                            }
                            // The returned Canceller holds both the slot and the entry it was
                            // registered with.
                            result = Canceller(10, slot, entry)
                        }
                    }
                } else {
                    result = NoopCanceller(2)
                }
                return result
            }
            3 -> {
                // Opens the channel popup anchored to the given view and returns Unit.
                val channel = first as Channel
                val view = second as View
                (this.receiver as VideoActionMenus).showChannelPopup(channel, view)
                return Unit
            }
            4 -> {
                val video = first as Video
                val view = second as View
                val receiver = this.receiver as PlaylistMenu
                // The remove-video entry is offered only for owned playlists that are not in
                // selected mode; in every other case the result is null.
                return if (receiver.kind == PlaylistAccess.OWNED && !receiver.selected) {
                    SpanItem(R.string.playlist_remove_video, R.drawable.ic_remove, ModeAction(receiver, video, 0))
                } else {
                    fallback
                }
            }
            // Adds or removes a channel row in the subscriptions column and refreshes the feed if
            // a feed load exists.
            5 -> {
                val channel = first as Channel
                val visible = second as Boolean
                val receiver = this.receiver as SubscriptionsPage
                val adapter = receiver.adapter
                val channelItems = receiver.channelItems
                receiver.subscriptionChanged(channel, visible)
                val indexByChannelId = receiver.indexByChannelId
                val channelId = channel.id
                // Stored indices are 1-based: a channel kept at list position p is mapped to p +
                // 1.
                val index: Int? = indexByChannelId.get(channelId)
                if (visible) {
                    if (index == null) {
                        // A new channel is appended and mapped to the new list size, so a fourth
                        // channel gets index 4.
                        if (!indexByChannelId.containsKey(channelId)) {
                            channelItems.add(channel)
                            indexByChannelId.put(channelId, channelItems.size)
                        }
                        val size = channelItems.size
                        adapter.notifyItemRangeInserted(size, 1)
                    }
                } else {
                    val selected = receiver.selectedChannel
                    val isSelected = selected?.id == channelId
                    // Move focus to the first column item when the removed row or the selected channel's content has it
                    run l3@{
                        // Leaving l4 runs the focus move below it, and leaving l3 skips it; focus
                        // moves when the removed row's holder view is focused, or when this
                        // channel is selected and its content has focus.
                        run l4@{
                            if (index != null) {
                                val columnList = receiver.column as RecyclerView
                                val holder = columnList.findViewHolderForAdapterPosition(index)
                                if (holder != null) {
                                    val a4 = holder.itemView
                                    if (a4 != null && a4.hasFocus()) return@l4
                                }
                            }
                            if (!isSelected) return@l3
                            val content = receiver.content
                            if (!content.hasFocus()) return@l3
                        }
                        val columnList = receiver.column as FocusList
                        val view = columnList.requestFocusAt(0)
                        if (view != null) {
                            view.requestFocus()
                        }
                    }
                    // Clearing the selection happens after the focus move, so the focus checks
                    // still see the old selection.
                    if (isSelected) {
                        receiver.selectChannel(null)
                    }
                    if (index != null) {
                        // Because indices are 1-based, the list entry sits at index - 1.
                        channelItems.removeAt(index - 1)
                        indexByChannelId.remove(channelId)
                        // Every later channel is renumbered down by one; for example, after
                        // removing index 2 from [A=1, B=2, C=3], C at list position 1 is mapped to
                        // 2.
                        var shift = index - 1
                        val size = channelItems.size
                        while (shift < size) {
                            val id = (channelItems.get(shift) as Channel).id
                            shift++
                            indexByChannelId.put(id, shift)
                        }
                        val removedAt = index
                        // The adapter call receives the 1-based index of the removed row.
                        adapter.notifyItemRangeRemoved(removedAt, 1)
                    }
                    // A panel cached for the channel is dropped from the map and released.
                    val panel = receiver.panelsByChannel.remove(channelId) as BrowseFeed?
                    if (panel != null) {
                        panel.release()
                    }
                }
                if (receiver.feedLoad != null) {
                    receiver.refreshFeed()
                }
                return Unit
            }
            6 -> {
                // Hashes one video id and queues a background task with the receiver, the hex
                // prefix and the callback.
                val ids = first as Set<*>
                val callback = second as ValueCallback
                val receiver = this.receiver as YouTubeContentRepository
                // Only the element returned by firstElement is used; any other ids in the set play
                // no part in this call.
                val videoId = ids.first() as String
                val messageDigest = MessageDigest.getInstance("SHA-256")
                val bytes = videoId.toByteArray(Charsets.UTF_8)
                val digested = messageDigest.digest(bytes)
                // First two bytes of the SHA-256 of the video id, as hex
                val hash = String.format("%02x%02x",
                        *Arrays.copyOf(arrayOf<Any>(digested[0].toInt() and 0xff, digested[1].toInt() and 0xff), 2))
                // The task runs on the shared executor, so this branch returns Unit before the
                // callback runs.
                YouTubeContentRepository.dearrowExecutor.execute(SwitchTaskRunnable(receiver, hash, callback, 15))
                return Unit
            }
            7 -> {
                // Runs the owner lookup through the service factory and returns whatever runAsync
                // returns.
                val owner = first as Owner
                val callback = second as ValueCallback
                val receiver = this.receiver as ContentServiceAccess
                return receiver.serviceFactory.runAsync(callback, BranchLambda(25, owner, receiver))
            }
            // Fetches one page of videos for the key with the current token, mapping each media
            // item to a Video.
            8 -> {
                val key = first as String?
                val callback = second as ValueCallback
                val receiver = this.receiver as LoadState as YouTubeContentRepository
                val service = receiver.subscriptionRepository
                return service.serviceFactory.fetch(
                    service.tokenProvider.get() as String,
                    key,
                    callback,
                    DelegatingFunction(1, service.sessionHelper, VideoMapper::class.java, "video",
                        "video(Lcom/dortevo/mediaserviceinterfaces/data/MediaItem;)Ldev/prilaria/tv/content/Video;",
                        4),
                    LibraryLoaderTask(service, 0))
            }
            // Fetches playlists page by page, mapping each media item through playlistOf instead
            // of video.
            9 -> {
                val key = first as String?
                val callback = second as ValueCallback
                val receiver = this.receiver as LoadState as YouTubeContentRepository
                val service = receiver.subscriptionRepository
                // The token is read once and shared by the fetch and the channel loader task, so
                // both use the same value.
                val token = service.tokenProvider.get() as String
                return service.serviceFactory.fetchPaged(key, callback,
                    DelegatingFunction(1, service.sessionHelper, VideoMapper::class.java, "playlistOf",
                        "playlistOf(Lcom/dortevo/mediaserviceinterfaces/data/MediaItem;)Ldev/prilaria/tv/content/Playlist;",
                        5),
                    token, ChannelLoaderTask(service, token, 3), LibraryLoaderTask(service, 5))
            }
            // Same paged fetch as the playlist branch but with the video mapper and different
            // loader selectors.
            10 -> {
                val key = first as String?
                val callback = second as ValueCallback
                val receiver = this.receiver as LoadState as YouTubeContentRepository
                val service = receiver.subscriptionRepository
                val token = service.tokenProvider.get() as String
                return service.serviceFactory.fetchPaged(key, callback,
                    DelegatingFunction(1, service.sessionHelper, VideoMapper::class.java, "video",
                        "video(Lcom/dortevo/mediaserviceinterfaces/data/MediaItem;)Ldev/prilaria/tv/content/Video;",
                        9),
                    token, ChannelLoaderTask(service, token, 2), LibraryLoaderTask(service, 4))
            }
            else -> {
                // Every selector above 10 falls here and applies the caption style from the chosen
                // preference and event.
                val prefs = first as PrefsChoice
                val event = second as SettingsEvent
                (this.receiver as PlayerControls2).setCaptionStyle(prefs, event)
                return Unit
            }
        }
    }
}
