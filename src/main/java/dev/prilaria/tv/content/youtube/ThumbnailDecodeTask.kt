/*
 * Fetches the encoded image bytes on the calling thread and decodes them into an animated drawable
 * at the target size. It then posts the result, or null, to the decoder's handler wrapped in a
 * SwitchTaskRunnable that shares the same cancel flag.
 */
package dev.prilaria.tv.content.youtube

import android.graphics.drawable.Drawable
import android.graphics.ImageDecoder
import android.graphics.drawable.AnimatedImageDrawable
import android.os.Build
import android.os.Handler
import app.dispatch.SwitchTaskRunnable
import app.socket.ChannelSearchSource
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean

class ThumbnailDecodeTask(
    val cancelled: AtomicBoolean,
    val decoder: ChannelSearchSource,
    val encodedImage: String,
    val targetWidth: Int,
    val targetHeight: Int,
    val callback: (Drawable?) -> Unit,
) : Runnable {
    override fun run() {
        // A task cancelled before it starts posts nothing at all.
        if (cancelled.get()) return
        // A failed fetch or decode gives a null drawable. So does a static image or an API level
        // below P, since ImageDecoder needs API 28. In those cases the callback is still posted.
        val drawable = runCatching {
            val bytes = decoder.fetchBytes(encodedImage)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ImageDecoder.decodeDrawable(
                    ImageDecoder.createSource(ByteBuffer.wrap(bytes)),
                    ScaleDownListener(targetWidth, targetHeight),
                ) as? AnimatedImageDrawable
            } else null
        }.getOrNull()
        (decoder.handler as Handler).post(SwitchTaskRunnable(cancelled, callback, drawable, 12))
    }
}
