/*
 * Draws a bitmap in place of a span of text, reserving a box of iconSize plus padding on each
 * side.
 */
package dev.prilaria.tv.browse

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.style.ReplacementSpan

class ThumbnailSpan(val iconSize: Int, val padding: Int) : ReplacementSpan() {
    var icon: Bitmap? = null
    var label: String? = null

    val bounds = Rect()
    val destRect = RectF()
    val paint = Paint(Paint.FILTER_BITMAP_FLAG)

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        // Copying the text paint's metrics keeps the line height the same as plain text.
        if (fm != null) {
            val metricsInt = paint.fontMetricsInt
            fm.ascent = metricsInt.ascent
            fm.descent = metricsInt.descent
            fm.top = metricsInt.top
            fm.bottom = metricsInt.bottom
        }
        // With padding 4 and iconSize 32, the span is 40 wide.
        return padding * 2 + iconSize
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        // Without an icon nothing is drawn, but getSize still reserves the width.
        val icon = icon ?: return

        // Ascent is negative, so this is the top of the text: a baseline of 50 with ascent -30
        // gives 20.
        val textTop = y + paint.fontMetricsInt.ascent

        bounds.set(0, 0, icon.width, icon.height)
        destRect.set(
            x + padding, textTop.toFloat(), x + padding + iconSize, (textTop + iconSize).toFloat()
        )
        // The whole bitmap is scaled into a square of iconSize. Its alpha follows the text paint,
        // so the icon fades along with its text.
        this.paint.alpha = paint.alpha
        canvas.drawBitmap(icon, bounds, destRect, this.paint)

    }
}
