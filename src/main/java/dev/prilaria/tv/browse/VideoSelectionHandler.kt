/*
 * Handles a video event in one of two modes, chosen by which constructor is used. Passing the
 * controller first gives mode 0, which reports focus and may start an inline preview on the
 * focused card. Passing the adapter first gives mode 1, which stops that card's preview and
 * refreshes the player.
 */
package dev.prilaria.tv.browse

import android.content.Context
import lambdas.BranchLambda as CallbackLambda
import dev.prilaria.tv.content.CancelableJob
import dev.prilaria.tv.content.FocusMode
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.content.isUpcoming

class VideoSelectionHandler : (Video) -> Unit {

    constructor(controller: BrowsePresenter, adapter: BaseAdapter) {
        kind = 0
        this.controller = controller
        this.adapter = adapter
    }

    constructor(adapter: BaseAdapter, controller: BrowsePresenter) {
        kind = 1
        this.adapter = adapter
        this.controller = controller
    }

    val kind: Int
    val adapter: BaseAdapter
    val controller: BrowsePresenter

    override fun invoke(video: Video) {
        when (kind) {
            0 -> {
                controller.videoEvents.report(video, FocusMode.FOCUS)
                val grid = this.adapter as? VideoGridAdapter2 ?: return
                // Live and upcoming videos never get a preview.
                if (video.isLive || video.isUpcoming) return
                val fh = grid.focusedHolder ?: return
                val card = fh.itemView
                val loader = fh.adapter.previewOpener ?: return
                // The holder must still show this same video, and the card must hold focus in a
                // focused window. Otherwise no preview starts for a card the user has already
                // left.
                if (
                    fh.videoId != video.id || !card.isFocused || !card.hasWindowFocus()
                ) return
                val prefs = card.context.getSharedPreferences("appearance", Context.MODE_PRIVATE)
                // A missing preference counts as enabled; only an explicit false turns previews
                // off.
                if (prefs.contains("card_preview") && !prefs.getBoolean("card_preview", false)) return

                // The opener's result is cast to CancelableJob and stored on the holder, so
                // stopPreview can later act on it.
                fh.preview = loader.invoke(video, CallbackLambda(19, fh, video)) as CancelableJob
            }
            else -> {
                (this.adapter as? VideoGridAdapter2)?.focusedHolder?.stopPreview(video)
                controller.player?.refresh()
            }
        }
    }
}
