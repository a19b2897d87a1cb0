package dev.prilaria.tv.shell

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * One rail entry: [row] is what the rail lays out, [button] takes focus and shows the selection,
 * [indicator] marks the selected item while focus is elsewhere, and [label] is shown only while
 * the rail is expanded.
 */
class RailItem(
    val row: LinearLayout,
    val button: View,
    val icon: ImageView,
    val label: TextView,
    val indicator: View,
)
