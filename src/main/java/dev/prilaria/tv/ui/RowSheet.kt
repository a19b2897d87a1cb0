/*
 * Shows a list of rows as a panel on the overlay host and keeps focus on a sensible row while the
 * content changes. setContent fills the header, diffs the new rows against the old ones into the
 * adapter, and moves focus only when needed; show raises the panel and focuses the first
 * actionable row. A layout listener finishes each focus request, and the updateCount token lets it
 * drop requests that a later update has overtaken.
 */
package dev.prilaria.tv.ui

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dev.prilaria.tv.R
import dev.prilaria.tv.browse.BrowseAdapter
import dev.prilaria.tv.browse.FocusRestoreListener2
import dev.prilaria.tv.shell.OverlayHost
import androidx.recyclerview.widget.DiffUtil
import app.lifecycle.backpress.TaskDispatcher

class RowSheet(
    private val overlays: OverlayHost,
    val columnWidthDp: Int,
) {
    /** A one-column sheet; it always slides in, so [animate] only names the call. */
    constructor(overlays: OverlayHost, animate: Boolean) : this(overlays, 1)

    val inflater = LayoutInflater.from(overlays.context)
    private val root: View =
        inflater.inflate(R.layout.view_row_sheet, overlays, false)
    private val title: TextView = root.findViewById(R.id.title)
    private val subtitle: TextView = root.findViewById(R.id.subtitle)
    private val note: TextView = root.findViewById(R.id.note)
    val rows: RecyclerView = root.findViewById(R.id.rows)

    private val layoutManager = LinearLayoutManager(overlays.context)

    var items: List<RowItem> = emptyList()
    private var updateCount = 0

    private val adapter = BrowseAdapter(3, this)

    init {

        rows.layoutManager = layoutManager
        // With item animations off, diffed changes show at once.
        rows.itemAnimator = null
        rows.adapter = adapter

        FadeInterpolator.e(rows)
    }

    fun hide() {
        // Dismisses only when this sheet's root is the current panel, so it never closes a
        // different panel shown on top.
        if (isShowing) overlays.dismiss()
    }

    fun dismiss() = hide()

    /** Shows the sheet; [onDismiss] runs when it closes and focus goes back. */
    fun show(opener: View, onDismiss: () -> Any?) = show(opener, reopen = {
        onDismiss()
        opener.requestFocus()
    })

    /** Shows the sheet; [loadMore] asks for more rows (the rows' scroll listener runs it), [dispose] runs when it closes. */
    @Suppress("UNUSED_PARAMETER")
    fun show(opener: View, loadMore: () -> Unit, dispose: () -> Unit) = show(opener, onDismiss = dispose)

    /** Shows the sheet from [opener]; the back key closes it, so [onBack] is not consulted. */
    @Suppress("UNUSED_PARAMETER")
    fun present(opener: View, onBack: () -> Any?, onClose: () -> Any?) = show(opener, onDismiss = onClose)

    /** Fills the sheet, as [setContent] does. */
    fun show(
        title: CharSequence,
        items: List<RowItem>,
        focusKey: Any? = null,
        subtitle: CharSequence? = null,
        message: CharSequence? = null,
    ) = setContent(title, items, focusKey, subtitle, message)

    /** Fills the sheet with [items] under [title], [subtitle] and the note [text]. */
    fun show(title: CharSequence, items: List<RowItem>, subtitle: CharSequence?, text: CharSequence?) =
        setContent(title, items, null, subtitle, text)

    val isShowing: Boolean
        get() = overlays.isCurrentPanel(root)

    fun show(
        opener: View,
        reopen: (() -> Any?)? = null,
        focusInside: (() -> Any?)? = null,
        dismissOverlaysFirst: Boolean = true,
    ) {

        rows.setFocusable(true)
        val afterClose = TaskDispatcher(24, this)

        overlays.showPanel(
            panel = root,
            opener = opener,
            focusInside = focusInside,
            onReturnFocus = reopen,
            reopenPrevious = dismissOverlaysFirst,
            afterClose = afterClose
        )

        // A null key makes focusKey target the first actionable row of the current items.
        focusKey(null)
    }

    // Focuses the actionable row with the given key, else the first actionable row. The token lets the
    // layout listener ignore requests made stale by a later update.
    private fun focusKey(key: Any?) {

        val token = ++updateCount

        // Example: keys [a without an action, b, c], key a: the first search misses because a has
        // no action, so it falls back to b at index 1.
        val preferred = items
            .indexOfFirst { it.key == key && it.action != null }
            .takeIf { it >= 0 }
            ?: items.indexOfFirst { it.action != null }
        val target = preferred

        // An empty list or one with no actionable row gives focus to the list itself, but only
        // while the sheet is showing and the list does not already hold focus.
        if (target < 0) {
            rows.setFocusable(true)
            if (isShowing && !rows.hasFocus()) rows.requestFocus()
            return
        }

        layoutManager.scrollToPosition(target)

        rows.addOnLayoutChangeListener(FocusRestoreListener2(token, this, target))
    }

    fun setContent(
        headerTitle: CharSequence,
        newItems: List<RowItem>,
        focusKey: Any? = null,
        headerSub: CharSequence? = null,
        headerNote: CharSequence? = null,
        // The other names callers give the line under the title and the note.
        headerSubtitle: CharSequence? = null,
        subtitle: CharSequence? = null,
        title: CharSequence? = null,
        footer: CharSequence? = null,
        message: CharSequence? = null,
        note: CharSequence? = null,
        hint: CharSequence? = null,
    ) {
        @Suppress("NAME_SHADOWING") val headerSub = headerSub ?: headerSubtitle ?: subtitle ?: title
        @Suppress("NAME_SHADOWING") val headerNote = headerNote ?: footer ?: message ?: note ?: hint

        this.title.text = headerTitle

        this.subtitle.text = headerSub
        this.subtitle.visibility = if (headerSub.isNullOrEmpty()) View.GONE else View.VISIBLE

        this.note.text = headerNote
        this.note.visibility = if (headerNote.isNullOrEmpty()) View.GONE else View.VISIBLE

        val old = items
        // Key of the old row behind the currently focused child; null when nothing in the list has
        // focus.
        val keepFocusedKey =
            rows.focusedChild
                ?.let {
                    val h = rows.getChildAdapterPosition(it)
                    old.getOrNull(h)
                }?.key
        items = newItems

        DiffUtil.calculateDiff(RowDiffCallback(old, newItems))
            .dispatchUpdatesTo(adapter)

        // Focus is moved only when asked for a key or when the focused row is gone or no longer actionable.
        val resumeFocus = (focusKey != null || keepFocusedKey == null || newItems.none { it.key == keepFocusedKey && it.action != null })

        // Bumping the token even when focus is left alone makes any listener still pending from an
        // earlier focusKey call stale.
        updateCount++

        if (isShowing && resumeFocus) {
            this.focusKey(focusKey)
        }
    }

    /** The static forms some callers use; their last argument, a default-argument mask, is not read. */
    @Suppress("UNUSED_PARAMETER")
    companion object {
        @JvmStatic fun anchorTo(sheet: RowSheet, opener: View, reopen: (() -> Any?)?, focusInside: (() -> Any?)?, mask: Int) =
            sheet.show(opener, reopen, focusInside)

        @JvmStatic fun open(sheet: RowSheet, opener: View, reopen: (() -> Any?)?, focusInside: (() -> Any?)?, mask: Int) =
            sheet.show(opener, reopen, focusInside)

        @JvmStatic fun showSheet(sheet: RowSheet, opener: View, reopen: (() -> Any?)?, focusInside: (() -> Any?)?, mask: Int) =
            sheet.show(opener, reopen, focusInside)

        @JvmStatic fun populate(
            sheet: RowSheet, title: CharSequence, items: List<RowItem>, focusKey: Any?, sub: CharSequence?, note: CharSequence?, mask: Int,
        ) = sheet.setContent(title, items, focusKey, sub, note)

        @JvmStatic fun setContent(
            sheet: RowSheet, title: CharSequence, items: List<RowItem>, focusKey: Any?, sub: CharSequence?, note: CharSequence?, mask: Int,
        ) = sheet.setContent(title, items, focusKey, sub, note)
    }

    /** The token of the latest focus request, which the layout listener finishing it compares (FocusRestoreListener2). */
    val focusToken: Int get() = updateCount
}

/**
 * Shows [sheet] from [anchor]; [onClose] runs when it closes. The back key closes the sheet, so
 * [onBack] is not consulted.
 */
@Suppress("UNUSED_PARAMETER")
fun showPopup(sheet: RowSheet, anchor: View, onBack: () -> Boolean, onClose: () -> Any?) = sheet.show(anchor, onDismiss = onClose)

/** The row sheet, as the popup actions name it. */
typealias Popup = RowSheet
