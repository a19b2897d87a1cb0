/*
 * Click handler for a video in a paged list: finds the clicked video's position among the
 * PagingController's loaded items by id and passes the player launcher a PlaybackQueue starting
 * there. When resumeFromHistory is set, the request also carries the current account id.
 */
package dev.prilaria.tv.browse

import android.view.View
import dev.prilaria.tv.content.PagingController
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.player.ItemRequest
import dev.prilaria.tv.player.PlaybackQueue

class PlayVideoAction(
    val videos: PagingController,
    val resumeFromHistory: Boolean,
    val host: VideoActionMenus,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(o: Any?, o1: Any?): Any? {
        val s2_ = o as Video
        val view = o1 as View

        val k = this.videos
        val a = s2_.id

        // Linear scan by id: for ids [a, b, c] and a click on b, i1 ends as 1. It is -1 when the
        // video is no longer loaded, and then nothing plays.
        val iterator = k.state.items.iterator()
        var i1 = 0
        while (true) {
            if (!iterator.hasNext()) {
                i1 = -1
                break
            }
            if ((iterator.next() as Video).id == a) {
                break
            }
            i1++
        }
        if (i1 >= 0) {
            val l1 = this.resumeFromHistory
            val m = this.host

            val a: String?
            if (l1) {
                // With no current account, the click is dropped without launching playback.
                val a_ = ((m.session.accountStore.currentAccount()) ?: return kotlin.Unit)
                a = a_.id
            } else {
                a = null
            }
            val l = a

            m.playerLauncher.invoke(
                ItemRequest(
                    queue = PlaybackQueue(k, i1),
                    startResume = l
                )
            )
        }
        return kotlin.Unit
    }
}
