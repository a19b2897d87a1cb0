/*
 * Builds a D-pad keyboard view that never edits text itself: every key press goes to the
 * SearchListener. All rows are added to a vertical FocusScope, which is this layout's only child,
 * rather than to the layout directly. Letter keys are created once from LETTER_ROWS and relabelled
 * in place when the symbols key flips the symbols flag.
 */
package dev.prilaria.tv.search

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import dev.prilaria.tv.R
import dev.prilaria.tv.focus.FocusScope

/**
 * The on-screen search keyboard: three rows of letter keys with a delete key,
 * then a bottom row of system input, symbols, voice, space and search keys.
 */
class TvKeyboard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
) : LinearLayout(context, attrs) {

    var listener: SearchListener? = null
    /** The listener, as the key click handlers name it. */
    val keyListener: SearchListener? get() = listener

    var symbols = false
    /**
     * Must stay declared above init: Kotlin runs initializers in source order, and an unset
     * density would read as 0 and make every dp() size zero.
     */
    private val density = resources.displayMetrics.density
    val scope: FocusScope
    /**
     * Holds the letter keys per row, in row order; applyGlyphs indexes it with the same row number
     * as LETTER_ROWS and SYMBOL_ROWS.
     */
    val keyRows = ArrayList<List<TextView>>()
    lateinit var layoutKey: TextView
    val spaceKey: TextView
    lateinit var voiceKey: View
        private set
    lateinit var searchKey: TextView
        private set
    lateinit var systemKey: TextView
        private set

    init {
        scope = FocusScope(context, null).apply { orientation = VERTICAL }
        orientation = VERTICAL
        addView(scope, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

        for ((row, chars) in LETTER_ROWS.withIndex()) {
            val rowView = LinearLayout(context).apply { orientation = HORIZONTAL }
            val keys = chars.map {
                // Reads the key's label at press time, so after a symbols flip the same key types
                // the symbol.
                createKey(it.toString(), dp(45), 18f) { key -> insertText(key.text.toString()) }
            }
            keys.forEachIndexed { k, key ->
                rowView.addView(key, layoutParams(dp(45), dp(40), if (k == 0) 0 else dp(7)))
            }

            if (row == 2) {
                // A long press also deletes once; returning true consumes it, so no click follows
                // on release.
                val del = createKey(context.getString(R.string.key_delete), dp(112), 14f, { onBackspace() })
                    .apply { setOnLongClickListener { onBackspace(); true } }
                rowView.addView(del, layoutParams(dp(112), dp(40), dp(11)))
            }
            scope.addView(rowView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                marginStart = if (row == 0) 0 else dp(26)
                topMargin = if (row == 0) 0 else dp(9)
            })
            keyRows.add(keys)
        }

        val bottomRow = LinearLayout(context).apply { orientation = HORIZONTAL }
        systemKey = createKey(context.getString(R.string.key_system_input), dp(78), 15f) {
            listener?.startSystemSearch()
        }
        layoutKey = createKey(context.getString(R.string.key_symbols), dp(61), 15f, KeyboardKeyHandler(this, 3))
        spaceKey = createKey(context.getString(R.string.key_space), dp(196), 15f) { insertText(" ") }
        // Starts GONE, so neither its width nor its 8dp margin is laid out.
        voiceKey = ImageView(context).apply {
            setImageResource(R.drawable.ic_mic)
            imageTintList = context.getColorStateList(R.color.tint_button)
            scaleType = ImageView.ScaleType.CENTER
            setBackgroundResource(R.drawable.bg_key)
            setTag(R.id.focus_ring_off, true)
            contentDescription = context.getString(R.string.key_voice)
            isFocusable = true
            isClickable = true
            visibility = GONE
            setOnClickListener { listener?.startVoiceSearch() }
        }
        searchKey = createKey(context.getString(R.string.key_search), dp(154), 15f) { listener?.onSearch() }.apply {
            setBackgroundResource(R.drawable.bg_key_primary)
            setTextColor(context.getColor(R.color.on_focus))
            // Undoes the focus_ring_off tag that createKey set, and gives this key alone a
            // focus_ring_shape tag.
            setTag(R.id.focus_ring_off, null)
            setTag(R.id.focus_ring_shape, floatArrayOf(10f, 3f))
        }
        // This list, not creation order, fixes the row's left-to-right order: system, symbols,
        // voice, space, search.
        listOf(systemKey to 78, layoutKey to 61, voiceKey to 45, spaceKey to 196, searchKey to 154).forEachIndexed { i, (key, w) ->
            bottomRow.addView(key, layoutParams(dp(w), dp(43), if (i == 0) 0 else dp(8)))
        }
        scope.addView(bottomRow, layoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, top = dp(18)))
    }

    private fun layoutParams(w: Int, h: Int, start: Int = 0, top: Int = 0): LayoutParams =
        LayoutParams(w, h).apply { marginStart = start; topMargin = top }

    private fun createKey(label: String, width: Int, textSizeSp: Float, action: (TextView) -> Unit) = TextView(context, null, 0, R.style.Text_Key).apply {
        text = label
        textSize = textSizeSp
        gravity = Gravity.CENTER
        setBackgroundResource(R.drawable.bg_key)
        isFocusable = true
        isClickable = true
        setTag(R.id.focus_ring_off, true)
        minWidth = width
        setOnClickListener { action(this) }
    }

    /**
     * Relabels the fixed keyRows from the chosen strings and hides any key past its row's string
     * length. SYMBOL_ROWS must not have more rows than LETTER_ROWS, or keyRows[row] throws.
     * Example: with symbols on, row 1 key 3 shows ','.
     */
    private fun applyGlyphs() {
        val rows = if (symbols) SYMBOL_ROWS else LETTER_ROWS
        rows.forEachIndexed { row, chars ->
            keyRows[row].forEachIndexed { index, key ->
                if (index < chars.length) {
                    key.text = chars[index].toString()
                    key.visibility = VISIBLE
                } else {
                    key.visibility = GONE
                }
            }
        }
    }

    private fun insertText(value: String) {
        listener?.onKey(value, 2)
    }

    private fun onBackspace() {
        listener?.onKey(null, -5)
    }

    /**
     * Truncates: at density 1.5, dp(45) is 67 and dp(7) is 10.
     */
    private fun dp(value: Int) = (value * density).toInt()

    /** [value] dp in pixels. */
    fun scaledSize(value: Int) = dp(value)

    companion object {
        // Lengths 10, 9 and 7 fix each row's key count; SYMBOL_ROWS has the same lengths, so
        // switching hides no key.
        val LETTER_ROWS = listOf("qwertyuiop", "asdfghjkl", "zxcvbnm")
        val SYMBOL_ROWS = listOf("1234567890", "-_.,'&:!?", "@#+()/\"")
    }
}
