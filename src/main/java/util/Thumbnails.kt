/*
 * Loads a video's thumbnail into an image view through the app's cover loader.
 */
package util

import android.widget.ImageView
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.content.youtube.CoverLoader

object Thumbnails {
    @JvmStatic
    fun load(loader: CoverLoader, video: Video, into: ImageView) = loader.loadVideo(video, into, false)
}
