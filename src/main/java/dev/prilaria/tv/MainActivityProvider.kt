/*
 * Zero-argument suppliers bound to a MainActivity, with caseIndex choosing what invoke produces.
 * Several cases build a fresh object on every call: a crash reporter or a store over its own
 * preference file. Others read activity state: a Boolean from startup, overlay, player and focus,
 * the current page's snapshot, the navigator, or a Screen description. The rest act and return
 * Unit.
 */
package dev.prilaria.tv

import app.PrefsStore as PreferenceHolder
import dev.prilaria.tv.player.ControlsMode
import dev.prilaria.tv.player.armed
import dev.prilaria.tv.player.container
import dev.prilaria.tv.player.reveal
import dev.prilaria.tv.search.SearchHistory
import dev.prilaria.tv.settings.ContentLocaleSettings
import dev.prilaria.tv.settings.StartPageReader
import app.lifecycle.backpress.ComponentFactory
import java.io.File

// Zero-argument suppliers bound to MainActivity; caseIndex selects the behaviour.
class MainActivityProvider(val activity: MainActivity, val caseIndex: Int) :
    () -> Any? {

    override operator fun invoke(): Any? = when (caseIndex) {
        0 -> {
            // Move focus back onto the player controls unless the side panel or the player already holds it.
            val player = activity.player
            // Without a player nothing happens; the next-up controller is disarmed before checking
            // whether controls may show.
            if (player != null) {
                val controls = player.controls
                player.nextUpController.armed = false
                if (player.canShowControls) {
                    if (!player.sidePanel.isOpen() && !player.playerLayer.hasFocus()) {
                        // Focus goes to retry after a failure, to play in FULL mode, and otherwise
                        // to the container. reveal runs even when focus was left where it was.
                        if (player.failed) {
                            controls.retryButton.requestFocus()
                        } else if (controls.controlsState == ControlsMode.FULL) {
                            controls.playButton.requestFocus()
                        } else {
                            controls.container.requestFocus()
                        }
                    }
                    controls.reveal()
                }
            }
            Unit
        }

        1 -> {
            // True only after startup, with no overlay or visible player in front and while the window has focus.
            if (activity.startupDone) {
                val host = activity.overlays
                // For example, after startup with an overlay open this is false even with window
                // focus; a missing player counts as not visible.
                !host.isOpen() && (activity.player?.isVisible() != true) && activity.hasWindowFocus()
            } else {
                false
            }
        }

        2 -> {
            val navigator = activity.navigator
            val page = navigator.getCurrentPage()
            // Null when the navigator has no current page.
            page?.snapshot()
        }

        3 -> {
            activity.navigator
        }

        4 -> {
            // Hands a ComponentFactory case 8 to afterSignIn and returns Unit; case 5 does exactly
            // the same.
            activity.actions.afterSignIn(ComponentFactory(8)::invoke)
            Unit
        }

        5 -> {
            activity.actions.afterSignIn(ComponentFactory(8)::invoke)
            Unit
        }

        6 -> {
            // A new CrashReporter over crashes.log in the app's internal files directory on every
            // call.
            CrashReporter(File(activity.filesDir, "crashes.log"))
        }

        7 -> {
            // Describes the current screen: section, page class and player layer, if any.
            val section = activity.currentSection
            val sectionName = section?.name
            // The navigator may not be set up yet.
            val navigator = try {
                activity.navigator
            } catch (e: UninitializedPropertyAccessException) {
                null
            }
            val page = navigator?.getCurrentPage()
            val name = page?.javaClass?.name
            val player = activity.player
            // mini or full only while the player is visible, so a hidden player reports null just
            // like a missing one.
            val layer = if (player != null && player.isVisible()) {
                if (player.controls.miniMode) "mini" else "full"
            } else {
                null
            }
            Screen(sectionName, name, layer)
        }

        8 -> {
            // This and the next two cases each build a new store over their own preference file,
            // so every call returns a separate instance.
            SearchHistory(PreferenceHolder(activity, "search_history"))
        }

        9 -> {
            StartPageReader(PreferenceHolder(activity, "startup"))
        }

        else -> {
            ContentLocaleSettings(PreferenceHolder(activity, "content_locale"))
        }
    }
}
