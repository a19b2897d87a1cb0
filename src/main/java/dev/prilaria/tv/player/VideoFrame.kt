/*
 * Measures itself to the largest box of the target aspect ratio that fits the given size, or to
 * one that covers it in ZOOM; STRETCH keeps the given size. ratio and scale request a layout only
 * when they really change. After inflation, the SurfaceView child with id surface is put in
 * media-overlay Z order.
 */
package dev.prilaria.tv.player

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import dev.prilaria.tv.R
import kotlin.math.roundToInt

// Letterboxes the video frame to its aspect ratio, optionally crops to it (zoom),
// stretches to fill (fullscreen), or forces 4:3.
class VideoFrame(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    var ratio = 16f / 9f
        set(value) {
            // Non-finite, zero, negative and unchanged ratios are ignored, so layout keeps the
            // last valid ratio.
            if (!value.isFinite() || value <= 0f || value == field) return
            field = value
            requestLayout()
        }

    internal var scale = ScaleMode.FIT
        set(value) {
            if (value == field) return
            field = value
            requestLayout()
        }

    /** MainActivity's name for setting scale. */
    fun setScale(mode: ScaleMode) {
        scale = mode
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<SurfaceView>(R.id.surface).setZOrderMediaOverlay(true)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = View.MeasureSpec.getSize(widthMeasureSpec)
        var height = View.MeasureSpec.getSize(heightMeasureSpec)
        if (scale != ScaleMode.STRETCH && width > 0 && height > 0) {
            val target = if (scale == ScaleMode.FOUR_THREE) 4f / 3f else ratio
            // Height for the full width at the target ratio: 1920 wide at 16:9 gives 1080. With
            // only 1000 available, FIT overflows and switches to a width of 1000 * 16/9 = 1778
            // with a height of 1000.
            val fitWidth = (width / target).roundToInt().coerceAtLeast(1)
            val fitHeight = fitWidth
            // FIT letterboxes inside the frame; ZOOM expands past it, cropping the
            // overflow.
            val overflows = if (scale == ScaleMode.ZOOM) fitHeight < height else fitHeight > height
            if (overflows) {
                width = (height * target).roundToInt().coerceAtLeast(1)
            } else {
                height = fitHeight
            }
        }
        super.onMeasure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY),
        )
    }
}
