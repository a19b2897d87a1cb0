/*
 * Handles clicks in two ways chosen by mode, sharing one set of untyped fields that each secondary
 * constructor fills differently. Mode 0 handles a tap on a row inside an open option sheet. Mode 1
 * opens that sheet from a settings entry. onClick casts the fields back to the types its
 * constructor stored, so building one other than through these constructors breaks the casts.
 */
package dev.prilaria.tv.settings

import android.graphics.drawable.AnimatedVectorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import dev.prilaria.tv.ActionLambda2
import dev.prilaria.tv.R
import dev.prilaria.tv.content.youtube.YoutubeMappingFunction
import dev.prilaria.tv.shell.OverlayHost
import app.dispatch.DispatchTask
import java.io.Serializable
import kotlin.jvm.internal.Ref

internal class OptionClickListener private constructor(
    val mode: Int,
    val owner: Any,
    val anchor: View,
    val state: Serializable,
    val target: Any,
    val ref: Ref.ObjectRef<*>,
    val action: (Any?) -> Any?,
    val marker: Any,
    val extra: Any,
) :
    View.OnClickListener {
    /**
     * Mode 1 stores title in state, options in target, the display formatter in action,
     * summaryView in marker and onSelected in extra.
     */
    constructor(component: SettingRows,
                anchor: View,
                title: String,
                options: List<Any?>,
                current: Ref.ObjectRef<Any?>,
                display: (Any?) -> String,
                summaryView: TextView,
                onSelected: (Any?) -> Unit
    ) : this(
        1,
        component,
        anchor,
        title,
        options,
        current,
        display,
        summaryView,
        onSelected
    )

    /**
     * Mode 1 for a settings list that a ComponentHolder builds: its target is the list and its
     * extra the overlay host, which become the SettingRows the sheet is opened on.
     */
    constructor(holder: app.dispatch.ComponentHolder,
                anchor: View,
                title: String,
                options: List<*>,
                current: Ref.ObjectRef<*>,
                display: (Any?) -> Any?,
                summaryView: TextView,
                onSelected: (Any?) -> Any?
    ) : this(1, SettingRows(holder.target as android.view.ViewGroup, holder.extra as OverlayHost), anchor, title, options, current, display, summaryView, onSelected)

    /**
     * Mode 0 stores dismissing in state, overlays in target, optionsRef in ref, onPicked in
     * action, selectedIndex in marker and layoutManager in extra.
     */
    constructor(holder: OptionViewHolder,
                dismissing: Ref.BooleanRef,
                overlays: OverlayHost,
                anchor: View,
                selectedIndex: Ref.IntRef,
                layoutManager: LinearLayoutManager,
                onPicked: (Any?) -> Any?,
                optionsRef: Ref.ObjectRef<*>
    ) : this(
        0,
        holder,
        anchor,
        dismissing,
        overlays,
        optionsRef,
        onPicked,
        selectedIndex,
        layoutManager
    )

    override
    fun onClick(view: View) {
        when (mode) {
            0 -> {
                val holder = owner as OptionViewHolder
                val updatingRows = state as Ref.BooleanRef
                val overlays = target as OverlayHost
                val currentMarkRef = marker as Ref.IntRef
                val layoutManager = extra as LinearLayoutManager
                val pos = holder.bindingAdapterPosition
                val check = holder.check
                // A tap is ignored while the flag is set, when anchor is no longer the current
                // panel, or when the holder reports position -1.
                if (updatingRows.element) return
                if (!overlays.isCurrentPanel(anchor)) return
                if (pos == -1) return
                // Setting the flag before acting makes later taps on this sheet return early.
                updatingRows.element = true
                val mark = currentMarkRef.element
                // Tapping the row that already holds the mark dismisses without calling action.
                // For example, with mark 2, a tap on row 2 dismisses and a tap on row 4 moves the
                // mark.
                if (pos == mark) {
                    overlays.dismiss()
                } else {
                    // Clears the check image on the view returned for the old mark, if there is
                    // one. The mark then moves to pos before the chosen value is reported.
                    val prev = layoutManager.findViewByPosition(mark)
                    prev?.findViewById<ImageView>(R.id.check)?.setImageDrawable(null)
                    currentMarkRef.element = pos
                    val selectedOptions = ref.element as List<Any?>
                    val selectedValue = selectedOptions[pos]
                    action(selectedValue)
                    check.setImageResource(R.drawable.avd_check)
                    (check.drawable as? AnimatedVectorDrawable)?.start()
                    // The 260 ms delay lets the check animation start before the posted task runs
                    // with overlays and anchor.
                    anchor.postDelayed(DispatchTask(26, overlays, anchor), 260)
                }
            }

            else -> {
                val component = owner as SettingRows
                val headline = state as String
                val options = target as List<Any?>
                val summaryView = marker as TextView
                val onSelected = extra as (Any?) -> Unit
                // The overlay host comes from the component's extra field. The current value is
                // read from ref at click time, so each opening reflects the latest pick.
                val overlays = component.extra as OverlayHost
                val current = ref.element
                // The sheet gets the headline, the options, the current value, the formatter
                // stored in action, and an ActionLambda2 built from ref, summaryView and
                // onSelected.
                OptionSheet.showOptionSheet(
                    overlays,
                    anchor,
                    headline,
                    options,
                    current,
                    null,
                    SettingDetailText(component, 2),
                    YoutubeMappingFunction(29),
                    action as (Any?) -> String,
                    @Suppress("UNCHECKED_CAST") ActionLambda2(ref as Ref.ObjectRef<Any?>, summaryView, onSelected, 21),
                )
            }
        }
    }
}
