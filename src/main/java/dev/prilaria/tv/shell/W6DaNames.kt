/* Names the root callbacks (DispatchedAction, ActionDispatcher) call on the shell's views. */
package dev.prilaria.tv.shell

/** Redraws the open overlays, as after the glow behind them changed colour. */
fun OverlayHost.refresh() = invalidate()

/** Brings the rail's expanded state up to date with its focus, as after its entries changed. */
fun NavRail.refresh() = NavRail.refreshExpanded(this)
