/*
 * Shows an account's avatar in one ImageView. bind first puts up the library icon, then loads the
 * avatar at a square pixel size and swaps in the bitmap. boundUrl and request track the current
 * binding, so clear can cancel a pending load.
 */
package dev.prilaria.tv.account

import android.widget.ImageView
import dev.prilaria.tv.R
import dev.prilaria.tv.content.Account2
import dev.prilaria.tv.content.CancelableJob
import app.socket.ChannelSearchSource
import images.load
import kotlin.math.roundToInt

internal class ImageBinder(
    val imageView: ImageView,
    private val images: ChannelSearchSource,
    sizeDp: Int = 24,
) {
    /**
     * Converts dp to pixels; for example, 48 dp at density 2.0 gives 96.
     */
    private val imageSize = imageView.resources.displayMetrics.density.let { density ->
        (sizeDp * density).roundToInt()
    }
    // Tint of the fallback icon, restored each time the image is reset.
    private val defaultTint = imageView.imageTintList
    var boundUrl: String? = null
    private var request: CancelableJob? = null

    fun clear() {
        boundUrl = null
        request?.cancel()
        request = null
    }

    /** Cancels the pending load, under the name some callers use. */
    fun release() = clear()

    fun bind(account: Account2?) {
        val url = account?.avatarUrl
        if (url == boundUrl) return
        clear()
        boundUrl = url
        imageView.setImageResource(R.drawable.ic_library)
        imageView.imageTintList = defaultTint
        if (url == null) return
        request = images.load(url, imageSize, imageSize) { bitmap ->
            if (url != boundUrl) return@load Unit
            imageView.imageTintList = null
            imageView.setImageBitmap(bitmap)
        }
    }
}

/** The avatar binder under the names some callers use. */
internal typealias AvatarBinder = ImageBinder
internal typealias AvatarBinding = ImageBinder
