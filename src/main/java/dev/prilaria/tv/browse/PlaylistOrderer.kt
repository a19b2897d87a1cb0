/*
 * Handles two playlist page events chosen by kind: starting playback of the loaded playlist in a
 * chosen order, and swapping the play controls for the manage control once the playlist turns
 * empty. Reordered playback passes PlaybackQueue a sort function over the playlist feed; the
 * function caches its result and rebuilds it only when it is given a different list instance.
 */
package dev.prilaria.tv.browse

import android.view.View
import dev.prilaria.tv.content.ItemsState
import dev.prilaria.tv.content.LoadState2
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.player.ItemRequestOf
import dev.prilaria.tv.player.PlayOrder
import dev.prilaria.tv.player.PlaybackQueue
import kotlin.random.Random

/**
 * Playlist page callbacks: [kind] 0 plays the loaded playlist in the chosen order,
 * any other kind reacts to the playlist's load state.
 */
class PlaylistOrderer(
    @JvmField val panel: PlaylistPage,
    @JvmField val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        when (kind) {
            0 -> {
                val order = arg as PlayOrder
                val actions = panel.actions
                val feed = panel.cards.playlist
                val state = feed.state
                // An empty playlist starts nothing.
                if (state.items.isEmpty()) return Unit
                val sort: ((List<Video>) -> List<Video>)? = if (order == PlayOrder.IN_ORDER) null else {
                    // Reversing and shuffling need every page loaded, so status must be END;
                    // otherwise check throws IllegalStateException.
                    check(state.status == LoadState2.END) {
                        "a reordered playlist needs all its pages"
                    }
                    var items: List<Video> = state.items as List<Video>
                    if (order == PlayOrder.REVERSED) {
                        // asReversed returns a reversed view of items rather than a copy, and the
                        // cached view is replaced only when a new list instance arrives.
                        var reversed: List<Video> = items.asReversed()
                        // Follows the list as it changes.
                        val follow: (List<Video>) -> List<Video> = { current ->
                            if (current !== items) {
                                items = current
                                reversed = current.asReversed()
                            }
                            reversed
                        }
                        follow
                    } else {
                        var shuffled: List<Video> = items.shuffled(Random)
                        // rank maps each id to its shuffled index; if [a,b,c] shuffles to [c,a,b],
                        // then c=0, a=1, b=2, and a later list [a,b,c,d] sorts to [c,a,b,d].
                        val rank = HashMap<String, Int>(shuffled.size)
                        shuffled.forEachIndexed { i, v -> rank[v.id] = i }
                        // Keeps each known video at its shuffled place; new ones go last.
                        val follow: (List<Video>) -> List<Video> = { current ->
                            if (current !== items) {
                                items = current
                                shuffled = current.sortedBy { rank[it.id] ?: Int.MAX_VALUE }
                            }
                            shuffled
                        }
                        follow
                    }
                }
                // For IN_ORDER the queue gets a null sort.
                actions.play(ItemRequestOf(PlaybackQueue(feed, null, 0, sort)))
            }
            else -> {
                val state = arg as ItemsState
                // Only the EMPTY status changes the page; all other states are ignored.
                if (state.status == LoadState2.EMPTY) {
                    panel.manage.visibility = View.VISIBLE
                    // Whether focus was on the play controls is read before they are hidden, so
                    // focus can be moved to manage afterwards.
                    val refocus = panel.playOptions.hasFocus() || panel.playOrder.menu.isShowing
                    if (panel.playOrder.menu.isShowing) {
                        val picker = panel.playOrder
                        // onMenuClosing runs before dismiss, so the picker handles the close
                        // before the menu goes away.
                        picker.onMenuClosing()
                        picker.menu.dismiss()
                    }
                    panel.playOptions.visibility = View.INVISIBLE
                    if (refocus) {
                        panel.manage.requestFocus()
                    }
                    // Posting defers onPlaylistEmptied until after the visibility and focus
                    // changes made above.
                    panel.manage.post { panel.onPlaylistEmptied() }
                }
            }
        }
        return Unit
    }
}
