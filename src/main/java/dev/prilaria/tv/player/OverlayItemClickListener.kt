/*
 * Handles a click on an item in an overlay panel: if the anchor's panel is still current, it
 * dismisses the overlay and reports the video's index in the queue.
 */
package dev.prilaria.tv.player

import android.view.View
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.shell.OverlayHost

class OverlayItemClickListener(
    private val overlay: OverlayHost,
    private val anchor: View,
    private val playlist: PlaybackQueue,
    private val onIndexSelected: PlayerCallbackAdapter,
    private val video: Video,
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Clicks from a panel that is no longer current are ignored.
        if (overlay.isCurrentPanel(anchor)) {
            val i = playlist.getOrderedItems().indexOfFirst { it.id == video.id }
            // The overlay is dismissed even when the video is missing from the queue (index -1),
            // but no index is reported then.
            overlay.dismiss()
            if (i >= 0) onIndexSelected.invoke(i)
        }
    }
}
