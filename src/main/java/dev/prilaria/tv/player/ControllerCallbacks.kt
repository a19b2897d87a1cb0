/*
 * The handle a player collaborator (controls, preloader, seek, segments, key router) keeps on the
 * PlaybackController that built it, so they all act on the controller's shared state.
 */
package dev.prilaria.tv.player

import dev.prilaria.tv.content.Video

class ControllerCallbacks(@JvmField val controller: PlaybackController) {
    val choices: PlaybackChoices
        get() = controller.choices

    /** QualitySwitcher's name for controller (ControlsOverlay's, player, is beside PanelHost). */
    val screen: PlaybackController
        get() = controller

    /** QualitySwitcher's names: the current choices, the current video and its displayed title. */
    fun playbackConfig(): PlaybackChoices = choices
    fun currentItem(): Video = checkNotNull(currentVideo)
    fun metadataFor(video: Video): String = controller.backend.titles.resolve(video).title

    /** PlayerHost's name for metadataFor. */
    fun resolveUrl(video: Video): String = metadataFor(video)

    /** The queue's current video, or null without a queue. */
    val currentVideo: Video?
        get() = controller.currentQueue?.current
}

/** The same handle, as the panels get it. */
class OverlayCallbacks(@JvmField val controller: PlaybackController)
