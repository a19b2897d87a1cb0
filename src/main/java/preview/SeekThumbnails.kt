/*
 * The storyboard thumbnail shown above the seek bar while scrubbing: the player layer's seek
 * preview, with the image loader its frames come from. hide takes the preview off screen.
 */
package preview

import android.view.View
import dev.prilaria.tv.R
import dev.prilaria.tv.content.youtube.ImageLoader
import dev.prilaria.tv.player.SeekPreview

class SeekThumbnails(playerLayer: View, val thumbnails: ImageLoader) {
    val view: SeekPreview = playerLayer.findViewById(R.id.seek_preview)

    fun hide() = view.reset()
}
