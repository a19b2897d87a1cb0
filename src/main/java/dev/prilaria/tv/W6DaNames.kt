/*
 * Names ActionDispatcher and DispatchedAction call on MainActivity and on library types, each
 * joined to the member that does that work.
 */
package dev.prilaria.tv

import androidx.media3.exoplayer.ExoPlayer
import com.dortevo.mediaserviceinterfaces.data.MediaItem
import dev.prilaria.tv.shell.NavRail

/** The close callback DispatchedAction kind 26 runs once the chat panel stopped polling (as SwitchTask 26 runs it). */
typealias LoadCallback = () -> Any?

/**
 * Gives the player the controller's frame-rate strategy again (PlaybackController.preloadMode):
 * the strategy depends on whether the player is mini, so it is re-applied when that changes.
 */
fun ExoPlayer.applyPreloadMode(strategy: Int) {
    videoChangeFrameRateStrategy = strategy
}

/** Nothing pauses the player's rendering in mini mode, so leaving it has nothing to resume. */
fun ExoPlayer.resumeRendering() = Unit

/** The rail, whose library entry shows the current account's avatar. */
val MainActivity.accountSwitcher: NavRail
    get() = rail

/** The library stand-in's cards carry no new-content mark. */
fun MediaItem.hasNewContent(): Boolean = false
