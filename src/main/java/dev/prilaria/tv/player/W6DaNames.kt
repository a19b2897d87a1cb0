/*
 * Names the root callbacks (ActionDispatcher, DispatchedAction) call on the player's classes, each
 * joined to the member that does that work.
 */
package dev.prilaria.tv.player

import dev.prilaria.tv.content.LiveMessage
import display.DisplayModeMatcher

/** The frame-rate strategy for the player's current size (none while mini). */
val PlaybackController.preloadMode: Int
    get() = frameRateStrategy()

/** The display-mode matcher of the player's window. */
val PlaybackController.displayController: DisplayModeMatcher
    get() = displayModes

/** The mini player matches no frame rate, so the window gets its own display mode back. */
fun DisplayModeMatcher.refresh() = reset()

/** The chat panel only reads the chat: no message is ever queued to send. */
var LiveChatController.pendingMessage: LiveMessage?
    get() = null
    set(@Suppress("UNUSED_PARAMETER") value) = Unit

/** With no queued message this is never reached; the chat panel has nothing to send with. */
fun LiveChatController.send(@Suppress("UNUSED_PARAMETER") text: String) = Unit
