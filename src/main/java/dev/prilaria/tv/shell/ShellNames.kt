/*
 * Names that callers in other files use for members and classes of this package, each joined to
 * the member or class that does that work.
 */
package dev.prilaria.tv.shell

import android.view.View

/* Names that browse's callbacks call on OverlayHost, joined to its existing members. */
/** True while [view] is the panel on top, as player/CallNames.kt's isShowing reads it (BrowseTask2's overlay choice). */
fun OverlayHost.isOpenOn(view: View): Boolean = isCurrentPanel(view)

/* Names the root callbacks (DispatchedAction, ActionDispatcher) call on the shell's views. */
/** Redraws the open overlays, as after the glow behind them changed colour. */
fun OverlayHost.refresh() = invalidate()

/** Brings the rail's expanded state up to date with its focus, as after its entries changed. */
fun NavRail.refresh() = NavRail.refreshExpanded(this)

/*
 * The rail's expansion as an animated fraction (AnimatorUpdateHandler kind 1): the rail shows its
 * labels from halfway on.
 */
var NavRail.expandProgress: Float
    get() = if (expanded) 1f else 0f
    set(value) {
        expanded = value >= 0.5f
    }

fun NavRail.applyProgress(progress: Float) = applyExpanded(progress >= 0.5f)
