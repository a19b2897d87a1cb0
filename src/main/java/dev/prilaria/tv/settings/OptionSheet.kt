/*
 * Builds and shows a titled panel that lists options for the user to pick from. `showOptionSheet`
 * computes each option's label, tag and detail up front. It wraps the options, the selection, the
 * focus flag and a focus counter in `Ref` holders shared by the adapter, the click listener, the
 * focus listener and the returned updater. It then sets the initial focus and hands the panel to
 * the host. `focusSelected` delays moving focus to a row until the next layout, and a generation
 * counter makes older requests drop out.
 */
package dev.prilaria.tv.settings

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.lifecycle.backpress.TaskDispatcher
import dev.prilaria.tv.DispatchLambda
import dev.prilaria.tv.R
import dev.prilaria.tv.content.youtube.YoutubeMappingFunction
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.ui.RowSheet
import dev.prilaria.tv.ui.focusable
import kotlin.jvm.internal.Ref

object OptionSheet {
    /** A row sheet on [overlays], for the callers that build one here. */
    operator fun invoke(overlays: OverlayHost, columnWidthDp: Int): RowSheet = RowSheet(overlays, columnWidthDp)

    /**
     * Passes no cancel callback, so `showOptionSheet` returns null here. The same mapping supplies
     * both tag and detail.
     */
    fun showOptions(
        overlays: OverlayHost,
        opener: View,
        title: String?,
        options: List<IndexProvider>,
        current: IndexProvider,
        onSelect: (Any?) -> Any?
    ) {
        showOptionSheet(
            host = overlays,
            anchor = opener,
            title = title,
            options = options,
            selected = current,
            onCancel = null,
            labelOf = DispatchLambda(19, overlays),
            tagOf = YoutubeMappingFunction(29),
            detailOf = YoutubeMappingFunction(29),
            onSelect = onSelect
        )
    }

    /**
     * [showOptionSheet] in the form the player's menus call: options of one type, a cancel action
     * (which also makes the returned updater), then the label, tag and detail mappings and [onSelect].
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> showOptions(
        host: OverlayHost,
        anchor: View,
        title: String?,
        options: List<T>,
        selected: T?,
        onCancel: (() -> Any?)?,
        labelOf: (T) -> Any?,
        tagOf: (T) -> Any?,
        detailOf: (T) -> Any?,
        onSelect: (T) -> Any?,
    ): OptionListUpdater? = showOptionSheet(
        host, anchor, title, options, selected, onCancel?.let { cancel -> { cancel(); Unit } },
        { labelOf(it as T) }, { tagOf(it as T) }, { detailOf(it as T) },
    ) { onSelect(it as T) }

    /** [showOptions] for options of one type; [onSelect] gets the picked one. */
    @Suppress("UNCHECKED_CAST")
    fun <T : IndexProvider> show(overlays: OverlayHost, opener: View, title: String?, options: List<T>, current: T, onSelect: (T) -> Unit) =
        showOptions(overlays, opener, title, options, current) { onSelect(it as T) }

    fun showOptionSheet(
        host: OverlayHost,
        anchor: View,
        title: String?,
        options: List<*>,
        selected: Any?,
        onCancel: (() -> Unit)? = null,
        labelOf: (Any?) -> Any?,
        tagOf: (Any?) -> Any? = { null },
        detailOf: (Any?) -> Any? = { null },
        onSelect: (Any?) -> Any?
    ): OptionListUpdater? {
        val inflater = LayoutInflater.from(host.getContext())
        val sheet = inflater.inflate(
            R.layout.view_option_sheet,
            host,
            false
        )
        sheet.findViewById<TextView>(R.id.title).text = title
        val list = sheet.findViewById<RecyclerView>(R.id.options)
        list.focusable()
        list.clipChildren = false
        list.clipToPadding = false
        val layoutManager = LinearLayoutManager(host.getContext())
        // `indexOf` compares with `equals`, returns the first match when there are duplicates, and
        // returns -1 when `selected` is not in the list.
        val selectedIndex = options.indexOf(selected)
        val optionsRef = Ref.ObjectRef<List<*>>().apply {
            element = options
        }
        val selectionRef = Ref.IntRef().apply {
            element = selectedIndex
        }
        val focusedRef = Ref.BooleanRef()
        val focusGeneration = Ref.IntRef()
        val rowsRef = Ref.ObjectRef<List<Triple<Any?, Any?, Any?>>>().apply {
            element = buildRows(labelOf, tagOf, detailOf, options)
        }
        list.setLayoutManager(layoutManager)
        // Without an item animator, rebinding rows never plays change animations on them.
        list.setItemAnimator(null)
        val adapter = OptionsAdapter(optionsRef, inflater, focusedRef, host, sheet, selectionRef, layoutManager, onSelect, rowsRef)
        list.setAdapter(adapter)
        // For an empty list, no focus request is made, and the list keeps whatever focusability
        // `focusable()` gave it.
        if (optionsRef.element.isNotEmpty()) {
            // An option missing from the list (-1) puts focus on row 0. For example, with three
            // options and the third selected, focus goes to row 2.
            val fallback = if (selectedIndex < 0) 0 else selectedIndex
            focusSelected(focusGeneration, optionsRef, list, host, sheet, layoutManager, fallback)
        }
        host.showPanel(sheet, anchor, TaskDispatcher(22, list), onCancel)
        // An updater is only built when a cancel callback was given; otherwise the caller gets
        // null.
        return onCancel?.let {
            OptionListUpdater(focusedRef, host, sheet, optionsRef, rowsRef, list, selectionRef, selected, adapter, labelOf, tagOf, detailOf, focusGeneration, layoutManager)
        }
    }

    fun focusSelected(
        focusGeneration: Ref.IntRef,
        optionsRef: Ref.ObjectRef<List<*>>,
        list: RecyclerView,
        host: OverlayHost,
        sheet: View,
        layoutManager: LinearLayoutManager,
        position: Int
    ) {
        // Each request bumps the counter so that older layout listeners know they are stale.
        val incrementAndGet = ++focusGeneration.element
        // For a valid position, focus is handed to a listener that fires on the next layout,
        // because the row view may not be attached yet. The listener carries this request's
        // generation number.
        if (position in optionsRef.element.indices) {
            layoutManager.scrollToPosition(position)
            list.addOnLayoutChangeListener(FocusOnLayoutListener(incrementAndGet, focusGeneration, host, sheet, layoutManager, position, list))
        } else {
            // This branch is reached when the position is outside the options, for example -1 or
            // an emptied list. The list itself then takes focus, but only if the sheet is the
            // current panel and focus is not already inside the list.
            list.isFocusable = true
            if (host.isCurrentPanel(sheet) && list.hasFocus().not()) {
                list.requestFocus()
            }
        }
    }

    fun buildRows(
        labelOf: (Any?) -> Any?,
        tagOf: (Any?) -> Any?,
        detailOf: (Any?) -> Any?,
        list: List<*>
    ): ArrayList<Triple<Any?, Any?, Any?>> = list.map {
        // One triple is built per option, in order, so an index into `rows` matches the same index
        // into `options`. An empty list yields an empty ArrayList.
        Triple(
            labelOf(it),
            tagOf(it),
            detailOf(it)
        )
    }.toCollection(ArrayList())
}

/** Shows [options] in an option sheet; [onSelect] gets the picked one. */
@Suppress("UNCHECKED_CAST")
fun <T> showOptionSheet(
    host: OverlayHost,
    anchor: View,
    title: String?,
    options: List<T>,
    selected: T?,
    onCancel: (() -> Unit)?,
    labelOf: (T) -> Any?,
    onSelect: (T) -> Unit,
): OptionListUpdater? = OptionSheet.showOptionSheet(
    host, anchor, title, options, selected, onCancel, { labelOf(it as T) }, onSelect = { onSelect(it as T) },
)
