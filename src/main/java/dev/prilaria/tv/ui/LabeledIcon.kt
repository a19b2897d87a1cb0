/*
 * Placeholder art for an icon-only button: the solid shape with the button's word beside it. The
 * word is the view's content description, or its parent's when the icon sits inside a button.
 */
package dev.prilaria.tv.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import dev.prilaria.tv.R

class LabeledIcon(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
    private val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, resources.displayMetrics)
    }
    /** Dark on the light fill of a focused button, light otherwise (a button with no fill keeps it light). */
    private val tint = context.getColorStateList(R.color.tint_button)
    private val gap = 4 * resources.displayMetrics.density

    /** The word shown with the shape; none where the button shows a label of its own. */
    val word: String?
        get() {
            val button = parent as? ViewGroup
            if (button != null && (0 until button.childCount).any { (button.getChildAt(it) as? TextView)?.visibility == VISIBLE }) return null
            return (contentDescription ?: button?.contentDescription)?.toString()?.takeIf { it.isNotBlank() }
        }

    override fun setContentDescription(description: CharSequence?) {
        super.setContentDescription(description)
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val word = word ?: return
        setMeasuredDimension(measuredWidth + (gap + paint.measureText(word)).toInt(), measuredHeight)
    }

    override fun onDraw(canvas: Canvas) {
        val word = word ?: return super.onDraw(canvas)
        // The shape keeps a square at the start, the word follows on its middle line.
        val side = height - paddingTop - paddingBottom
        drawable?.run {
            setBounds(paddingLeft, paddingTop, paddingLeft + side, paddingTop + side)
            draw(canvas)
        }
        paint.color = if (background == null) tint.defaultColor else tint.getColorForState(drawableState, tint.defaultColor)
        canvas.drawText(word, paddingLeft + side + gap, height / 2f - (paint.descent() + paint.ascent()) / 2f, paint)
    }
}
