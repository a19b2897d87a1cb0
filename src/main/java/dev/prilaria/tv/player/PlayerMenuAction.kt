/*
 * Acts as the settings menu's no-argument callback. The result is Any because one branch returns a
 * Boolean and the other Unit.
 */
package dev.prilaria.tv.player

/**
 * Actions of the player settings menu: kind 0 reopens the last page (true if there was one), any other
 * kind flips the autoplay choice and returns to the main page.
 */
class PlayerMenuAction(val menu: PlayerSettingsMenu, val kind: Int) : () -> Any {

    override fun invoke(): Any {
        return when (kind) {
            0 -> {
                // A non-null lastOption that is not a MenuPage throws here.
                val previous = menu.lastOption as MenuPage?
                if (previous == null) false else {
                    menu.showMainMenu(previous)
                    true
                }
            }
            else -> {
                val session = (menu.host as SourceHolder).source.trackManager.session
                val choices = session.choices
                val wasOn = choices.autoplay
                session.choices = choices.copy(autoplay = !wasOn)
                // The pending next-up is cleared whichever way the flag flips. The countdown is
                // cancelled only when autoplay is being turned off.
                session.nextUp = null
                if (wasOn) session.cancelNextUp()
                menu.showMainMenu(null)
                Unit
            }
        }
    }
}
