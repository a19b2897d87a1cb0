/*
 * Draws a QR-style grid from code: a white rounded square with a four-module quiet border, and
 * black squares where modules is true, read row by row as size by size cells.
 */
package dev.prilaria.tv.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

class QrCodeView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFFFFFFF.toInt() }
    private val modulePaint = Paint().apply { isAntiAlias = false; color = 0xFF000000.toInt() }
    private val cornerRadius = 8f * resources.displayMetrics.density
    private val rect = RectF()

    var code: LookupAttempts? = null

        set(value) { field = value; invalidate() }

    override fun onDraw(canvas: Canvas) {
        val current = code ?: return
        val size = current.size
        // Quiet zone of four modules on every side.
        val quiet = 4
        // Cells are whole pixels so modules stay sharp with anti-aliasing off, and leftover space
        // centers the grid; e.g. 400x300 with size 25 gives cell 300/33 = 9, drawn 297, left 51.5,
        // top 1.5. Too small a view gives cell 0 and draws nothing.
        val cell = min(width, height) / (size + quiet * 2)
        if (cell <= 0) return
        val drawn = cell * (size + quiet * 2)
        val left = (width - drawn) / 2f
        val top = (height - drawn) / 2f

        rect.set(left, top, left + drawn.toFloat(), top + drawn.toFloat())
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, backgroundPaint)

        for (y in 0 until size) {
            for (x in 0 until size) {
                if (!current.modules[y * size + x]) continue
                val moduleLeft = left + (x + quiet) * cell
                val moduleTop = top + (y + quiet) * cell
                canvas.drawRect(
                    moduleLeft,
                    moduleTop,
                    moduleLeft + cell,
                    moduleTop + cell,
                    modulePaint,
                )
            }
        }
    }
}
