/*
 * Implements header-time downscaling for ImageDecoder so that large images are decoded at a
 * reduced size.
 */
package dev.prilaria.tv.content.youtube

import android.graphics.ImageDecoder

/**
 * Scales the decoded image down to fit within the target bounds, never up and never
 * below 1px per side.
 */
class ScaleDownListener(private val targetW: Int, private val targetH: Int) : ImageDecoder.OnHeaderDecodedListener {
    override fun onHeaderDecoded(decoder: ImageDecoder, info: ImageDecoder.ImageInfo, source: ImageDecoder.Source) {
        // The smaller ratio wins, capped at 1. For example, a 1920x1080 image with a 640x640
        // target gets 1/3 and decodes at 640x360.
        val scale = minOf(1f, minOf(targetW.toFloat() / info.size.width, targetH.toFloat() / info.size.height))
        if (scale < 1f) {
            val w = (info.size.width * scale).toInt()
            val h = (info.size.height * scale).toInt()
            decoder.setTargetSize(maxOf(w, 1), maxOf(h, 1))
        }
    }
}
