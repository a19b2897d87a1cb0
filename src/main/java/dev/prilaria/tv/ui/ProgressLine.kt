/*
 * Draws a rounded progress bar: a full-width track with a fill of fraction times the width over
 * it; setting fraction clamps it to 0..1 and redraws.
 */
package dev.prilaria.tv.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import dev.prilaria.tv.R

class ProgressLine(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    var fraction: Float = 0f
        set(value) {
            field = value.coerceIn(0f, 1f)
            invalidate()
        }

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = context.getColor(R.color.progress_track) }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = context.getColor(R.color.text) }
    private val bounds = RectF()

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        if (w <= 0f || h <= 0f) return
        val radius = h / 2f
        bounds.set(0f, 0f, w, h)
        canvas.drawRoundRect(bounds, radius, radius, trackPaint)
        val fillWidth = w * fraction
        if (fillWidth > 0f) {
            // The fill is at least as wide as it is tall so its round ends form a full pill, e.g.
            // w 400, h 8, fraction 0.01 gives 4 px, drawn as 8; fraction 0 draws only the track.
            bounds.set(0f, 0f, if (fillWidth < h) h else fillWidth, h)
            canvas.drawRoundRect(bounds, radius, radius, fillPaint)
        }
    }
}
