/*
 * Each instance is a callback whose kind picks one action on controller. Kinds 5, 6 and 7 return
 * values, and kind 1 creates them as the stats panel's data sources. The other kinds return Unit
 * after clearing menu, track or settings state.
 */
package dev.prilaria.tv.player

import android.view.View
import dev.prilaria.tv.R
import dev.prilaria.tv.SwitchTask
import dev.prilaria.tv.ui.RowSheet
import kotlin.jvm.internal.Ref

/**
 * Player menu actions, dispatched by kind: closing panels, opening the stats panel (1) and the stats
 * panel's data sources (5, 6, 7).
 */
class PlayerOverlayActions(
    val controller: PlayerMenuController,
    val kind: Int,
) : () -> Any? {

    override fun invoke(): Any? = when (kind) {
        0 -> {
            controller.menuShown = false
            Unit
        }
        1 -> {
            val overlays = controller.overlays
            val opener = controller.playerLayer.moreButton
            val handler = controller.handler
            // The sources are new instances of this class, so each run by the updater reads the
            // session again.
            val snapshotSource = PlayerOverlayActions(controller, 5)
            val startupSource = PlayerOverlayActions(controller, 6)
            val levellingSource = PlayerOverlayActions(controller, 7)
            val context = opener.context
            val title = context.getString(R.string.player_stats)
            val hint = context.getString(R.string.player_stats_hint)
            val unavailable = context.getString(R.string.player_stat_unavailable)
            val sheet = RowSheet(overlays, 1)
            val rowsRef = Ref.ObjectRef<Any?>()
            val updater = StatsPanelUpdater(
                sheet,
                snapshotSource,
                rowsRef,
                opener,
                levellingSource,
                startupSource,
                title,
                context,
                hint,
                handler,
                unavailable,
            )
            // The sheet is shown before the first fill, and closing it runs a SwitchTask built
            // from the handler and the updater.
            sheet.show(opener, onDismiss = SwitchTask(29, handler, updater))
            // The rows are filled once right away, after showing.
            updater.run()
            Unit
        }
        2 -> {
            // track panel closed: give focus back to the controls when they are showing in full
            controller.subtitleMenu = null
            val layer = controller.playerLayer
            // Focus returns only if the session is active, the controls are in FULL mode and the
            // panel is not visible.
            if (controller.trackManager.session.isActive() &&
                layer.mode == ControlsMode.FULL &&
                layer.panel.visibility != View.VISIBLE
            ) {
                layer.primaryButton.requestFocus()
            }
            Unit
        }
        3 -> {
            // Besides hiding the menu, kind 3 drops the controller's settings.
            controller.settings = null
            controller.menuShown = false
            Unit
        }
        4 -> {
            controller.menuShown = false
            Unit
        }
        5 -> controller.trackManager.session.getPlayer()
        6 -> {
            val session = controller.trackManager.session
            // Null when no startup tick is recorded; otherwise the tick is paired with the
            // session's resume time in a StartupReport.
            val startup = session.clock.startup as StartupTick?
            if (startup != null) StartupReport(startup, session.playResumedAt) else null
        }
        7 -> controller.trackManager.session.loudness
        // Kind 8 and every unlisted kind only hide the menu, as kinds 0 and 4 do.
        8 -> {
            controller.menuShown = false
            Unit
        }
        else -> {
            controller.menuShown = false
            Unit
        }
    }
}
