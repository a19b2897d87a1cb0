/*
 * The names the player's listeners, watchdog and overlay actions call on the event log, the
 * overlay host and the session choices, each on the member that does that work.
 */
package dev.prilaria.tv.player

import android.view.View
import dev.prilaria.tv.shell.OverlayHost
import shared.Diagnostics

fun Diagnostics.log(tag: String, event: String, elapsedMs: Long) = record(tag, event, elapsedMs)

fun Diagnostics.l(tag: String, event: String, elapsedMs: Long) = record(tag, event, elapsedMs)

fun OverlayHost.hasOpenOverlay(): Boolean = isOpen()

fun OverlayHost.hasPanel(): Boolean = isOpen()

/** OverlayClickListener's more menu: the panel over [opener], focus inside it, [afterClose] once it closes. */
fun OverlayHost.show(panel: View, opener: View?, focusInside: () -> Any?, afterClose: () -> Any?) =
    showPanel(panel, opener, focusInside, afterClose = afterClose)

/** Whether [view] is the panel on top, the one dismiss would close. */
fun OverlayHost.isShowing(view: View): Boolean = isCurrentPanel(view)

/** QualitySwitcher's `autoQuality.isEnabled()`: the choice to raise the quality on its own. */
fun SessionChoices.isEnabled(): Boolean = autoQualityUpgrade
