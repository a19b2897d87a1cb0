/*
 * Plays a video's storyboard over its card cover. The card sets spec and starts loading the first
 * sheet (pendingAnimation); when the sheet arrives, BranchLambda kind 5 stores it, fades the view
 * in and posts hideRunnable, which steps through the first maxWindow frames of the sheet, one
 * frame per FRAME_MS, and starts over. reset stops all of it and clears the view.
 */
package dev.prilaria.tv.browse

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import dev.prilaria.tv.content.CancelableJob
import dev.prilaria.tv.content.ChunkLayout

class CardStoryboardPreview(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /** The storyboard this view plays, or null when idle. */
    var spec: ChunkLayout? = null

    /** The loaded first sheet of the storyboard. */
    var sheet: Bitmap? = null

    /** The sheet load in flight. */
    var pendingAnimation: CancelableJob? = null

    private var frame = 0
    private val source = Rect()
    private val target = Rect()
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)

    /** Shows the next frame and posts itself again. */
    @JvmField
    val hideRunnable: Runnable = object : Runnable {
        override fun run() {
            val layout = spec ?: return
            if (sheet == null) return
            frame = (frame + 1) % layout.maxWindow.coerceAtLeast(1)
            invalidate()
            postDelayed(this, FRAME_MS)
        }
    }

    init {
        alpha = 0f
    }

    fun reset() {
        pendingAnimation?.cancel()
        pendingAnimation = null
        removeCallbacks(hideRunnable)
        animate().cancel()
        spec = null
        sheet = null
        frame = 0
        alpha = 0f
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val layout = spec ?: return
        val bitmap = sheet ?: return
        val columns = (layout.totalSlots / layout.rowCount).coerceAtLeast(1)
        val cellWidth = bitmap.width / columns
        val cellHeight = bitmap.height / layout.rowCount
        val slot = frame % layout.totalSlots
        val left = (slot % columns) * cellWidth
        val top = (slot / columns) * cellHeight
        source.set(left, top, left + cellWidth, top + cellHeight)
        target.set(0, 0, width, height)
        canvas.drawBitmap(bitmap, source, target, paint)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(hideRunnable)
        super.onDetachedFromWindow()
    }

    companion object {
        const val FRAME_MS = 750L
    }
}
