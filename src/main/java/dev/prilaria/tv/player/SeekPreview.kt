/*
 * Positions and paints the seek bubble relative to the SeekBar it is given. The bar's location is
 * read on every draw, so the bubble follows the current fraction. The owner sets seekBar,
 * fraction, timeText, label and the storyboard fields, then invalidates. onDraw sizes the
 * storyboard crop first, then the label, then the bubble, and paints background, thumbnail, time
 * and label in that order. reset, which also runs on detach, hides the view and clears that state,
 * so nothing draws until seekBar is set again.
 */
package dev.prilaria.tv.player

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import dev.prilaria.tv.R
import dev.prilaria.tv.content.CancelAction
import dev.prilaria.tv.content.ChunkLayout

// Thumbnail bubble that hovers over the SeekBar position. Draws a storyboard tile
// when one is loaded, plus the target time and an optional label, all wrapped in a
// frosted-glass panel.
class SeekPreview(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    var seekBar: SeekBar? = null
    var fraction = 0f
    var timeText = ""
    var label: CharSequence? = null

    private val density = resources.displayMetrics.density

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xEB10131C.toInt() }
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 1f * density
        color = context.getColor(R.color.glass_highlight)
    }
    private val clipPath = Path()
    private val timePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.getColor(R.color.text)
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, resources.displayMetrics)
        textAlign = Paint.Align.CENTER
        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        // Tabular figures give every digit the same width, so the time text does not jitter as its
        // digits change.
        fontFeatureSettings = "tnum"
    }
    /**
     * Bitmap filtering smooths the tile when it is scaled into the bubble.
     */
    private val thumbnailPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val anchorLocation = IntArray(2)
    private val ownLocation = IntArray(2)
    private val bubbleRect = RectF()
    private val thumbnailRect = RectF()
    private val thumbnailSource = Rect()

    // Storyboard state: the sprite sheet layout, the tile to show, the loaded sheet
    // bitmap and the in-flight load, which is cancelled on reset.
    var spriteSheet: ChunkLayout? = null
    var spriteIndex = 0
    var previewUrl: String? = null
    var pendingIndex = -1
    var thumbnail: Bitmap? = null
    var loader: CancelAction? = null

    // The label row above the time; its ellipsized text is cached until the text
    // or the available width changes.
    private val labelPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.getColor(R.color.muted)
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13f, resources.displayMetrics)
        textAlign = Paint.Align.CENTER
    }
    /**
     * Cache keys: ellipsizedLabel is recomputed only when the label or the width limit differs
     * from these.
     */
    private var ellipsizedLabel: CharSequence? = null
    private var lastLabel: CharSequence? = null
    private var lastLabelWidth = -1f

    // Notified when the bubble's visibility changes.
    var onVisibilityChanged: ((Boolean) -> Unit)? = null

    /** The seek bar the bubble is showing over; null while no preview shows (PlayerCallbackAdapter's name). */
    val value: SeekBar?
        get() = seekBar

    // Hides the bubble and drops its SeekBar, storyboard and thumbnail references.
    // The visibility callback is kept.
    fun reset() {
        // Read before hiding, so the callback fires only on a real change from visible to hidden.
        val wasVisible = visibility == VISIBLE
        loader?.cancel()
        loader = null
        visibility = INVISIBLE
        if (wasVisible) onVisibilityChanged?.invoke(false)
        seekBar = null
        timeText = ""
        label = null
        spriteSheet = null
        pendingIndex = -1
        previewUrl = null
        thumbnail = null
    }

    override fun onDetachedFromWindow() {
        reset()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        // Without an anchor bar nothing is drawn, which is the state after reset.
        val bar = seekBar ?: return
        bar.getLocationInWindow(anchorLocation)
        getLocationInWindow(ownLocation)
        // Converts the bar's track position into this view's coordinates, so the two views can sit
        // in different parents. Example: a bar 1000px wide with 16px padding on each side, at
        // fraction 0.25 and offsetX 40, gives anchorX = 968 * 0.25 + 16 + 40 = 298.
        val offsetX = (anchorLocation[0] - ownLocation[0]).toFloat()
        val anchorX = (bar.width - bar.paddingLeft - bar.paddingRight) * fraction + bar.paddingLeft + offsetX

        // Top of the bar in this view's coordinates; the bubble's bottom sits 6dp above it.
        val anchorY = (anchorLocation[1] - ownLocation[1]).toFloat()
        val corner = 8 * density
        // Side margin kept clear of the view edges; it shrinks on views narrower than 32dp.
        val edge = minOf(corner, width / 4f)
        val maxWidth = width - edge * 2

        val gap = 4 * density
        val labelHeight = if (label != null) 20 * density else 0f
        val totalTextHeight = 30 * density + labelHeight

        // Resolve the storyboard crop's destination size before measuring the bubble,
        // since the tile height sets the bubble's vertical extent.
        val sprite = spriteSheet
        val bitmap = thumbnail
        val source = thumbnailSource
        val crop = if (bitmap != null && sprite != null) {
            // Tiles run across the sheet, rowCount per line, each pageSize wide and pageCount
            // tall. Example: rowCount 5, spriteIndex 7, pageSize 160 and pageCount 90 select the
            // tile from 320,90 to 480,180.
            val row = spriteIndex % sprite.rowCount
            val x = row * sprite.pageSize
            val y = (spriteIndex / sprite.rowCount) * sprite.pageCount
            source.set(x, y, x + sprite.pageSize, y + sprite.pageCount)
            // Skip tiles that fall outside the loaded sheet.
            if (source.right > bitmap.width || source.bottom > bitmap.height) null else bitmap
        } else null

        // Cap the crop so it fits the bubble's width and the space above the bar.
        val thumbScale = if (crop == null) 0f else minOf(
            minOf(160 * density, maxWidth - 2 * gap) / source.width(),
            minOf(90 * density, anchorY - 6 * density - totalTextHeight - gap) / source.height(),
        ).coerceAtLeast(0f)
        val thumbWidth = source.width() * thumbScale
        val thumbHeight = source.height() * thumbScale

        // Truncate the label with an ellipsis when it is too long, caching the output
        // so the same input isn't re-measured on every frame.
        val pad = 24 * density
        val labelMax = minOf(260 * density, maxWidth - pad)
        val rowLabel = label?.let { text ->
            if (text != lastLabel || labelMax != lastLabelWidth) {
                lastLabel = text
                lastLabelWidth = labelMax
                ellipsizedLabel = TextUtils.ellipsize(text, labelPaint, labelMax, TextUtils.TruncateAt.END)
            }
            ellipsizedLabel
        }
        val labelWidth = if (rowLabel != null) labelPaint.measureText(rowLabel, 0, rowLabel.length) + pad else 0f
        // The widest of the time, the label and the thumbnail sets the width, never more than
        // maxWidth.
        val bubbleWidth = maxOf(
            maxOf(timePaint.measureText(timeText, 0, timeText.length) + pad, labelWidth),
            2 * gap + thumbWidth,
        ).coerceAtMost(maxWidth)

        val bubbleHalf = bubbleWidth / 2f
        val bubbleHeight = (if (thumbScale > 0f) thumbHeight + gap else 0f) + totalTextHeight
        // Centred on the anchor but kept inside the edges; maxOf stops the upper bound dropping
        // below edge when the bubble is at full width.
        val left = (anchorX - bubbleHalf).coerceIn(edge, maxOf(edge, width - edge - bubbleWidth))
        val rawTop = anchorY - 6 * density - bubbleHeight
        // When the bar is close to the top, the bubble is pushed down so it stays inside the view
        // rather than being cut off.
        val top = rawTop.coerceIn(0f, (height - bubbleHeight).coerceAtLeast(0f))
        val bottom = top + bubbleHeight
        val centerX = left + bubbleHalf

        val bubble = bubbleRect.apply { set(left, top, bubbleWidth + left, bottom) }
        canvas.drawRoundRect(bubble, 12 * density, 12 * density, backgroundPaint)
        canvas.drawRoundRect(bubble, 12 * density, 12 * density, borderPaint)

        if (crop != null && thumbScale > 0f) {
            val thumbTop = top + gap
            val thumbHalf = thumbWidth / 2f
            thumbnailRect.set(centerX - thumbHalf, thumbTop, centerX + thumbHalf, thumbHeight + thumbTop)
            // Clip the thumbnail to a rounded rect so it doesn't render with sharp
            // corners against the bubble's rounded background.
            val save = canvas.save()
            clipPath.reset()
            clipPath.addRoundRect(thumbnailRect, corner, corner, Path.Direction.CW)
            canvas.clipPath(clipPath)
            canvas.drawBitmap(crop, source, thumbnailRect, thumbnailPaint)
            canvas.restoreToCount(save)
        }

        // The time sits on the bottom row, with the label on the row above it.
        val timeHeight = totalTextHeight - labelHeight
        // This baseline centres the text vertically in the bottom band of height timeHeight: the
        // band's middle minus half of ascent plus descent.
        val timeBaseline = bottom - (timePaint.descent() + (timePaint.ascent() + timeHeight)) / 2f
        canvas.drawText(timeText, 0, timeText.length, centerX, timeBaseline, timePaint)
        rowLabel?.let {
            // The label is centred the same way in the labelHeight band above, then moved down by
            // gap toward the time.
            val labelBaseline = bottom - timeHeight -
                (labelPaint.descent() + (labelPaint.ascent() + labelHeight)) / 2f + gap
            canvas.drawText(it, 0, it.length, centerX, labelBaseline, labelPaint)
        }
    }
}
