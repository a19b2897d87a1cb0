/*
 * Turns a key press on the keyboard into a call on its listener, or, for the layout key, swaps
 * every key between letters and symbols. A null listener makes every kind do nothing except the
 * layout switch, which still updates the keys. The shared symbols flag on the keyboard decides
 * which row table is applied.
 */
package dev.prilaria.tv.search

import android.widget.TextView
import dev.prilaria.tv.R

/**
 * Key presses on a [TvKeyboard]: kind 0 types the key's text, 3 switches between letters and symbols,
 * 4 types a space; 1, 2 and any other kind forward a plain call to the listener.
 */
class KeyboardKeyHandler(
    val keyboard: TvKeyboard,
    val kind: Int
) : (TextView) -> Unit {

    override fun invoke(arg: TextView) {

        with(keyboard) {

            when (kind) {

                // Sends the key's current label, so after a layout switch the same key types its
                // symbol.
                0 ->
                    listener?.onQueryChanged(arg.text.toString())

                1 ->
                    listener?.onDeleteCodePoint()

                2 ->
                    listener?.onQueryCleared()

                3 -> {

                    // The flag is flipped first, so the rows, the layout key label and setBusy all
                    // use the new layout.
                    symbols = !symbols

                    val rows = if (symbols) TvKeyboard.SYMBOL_ROWS else TvKeyboard.LETTER_ROWS

                    // Indexing follows keyRows, so each row table must have at least as many rows
                    // and columns as keyRows, or an index exception is thrown.
                    keyRows.forEachIndexed { r, row ->
                        row.forEachIndexed { c, key ->
                            key.text = rows[r][c].toString()
                        }
                    }

                    // The layout key names the layout that the next press will switch to.
                    layoutKey.setText(if (symbols) R.string.key_letters else R.string.key_symbols)

                    listener?.setBusy(symbols)
                }

                4 ->
                    listener?.onQueryChanged(" ")

                else ->
                    listener?.onSubmit()
            }
        }
    }
}
