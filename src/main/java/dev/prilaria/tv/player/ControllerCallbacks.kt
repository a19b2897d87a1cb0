/*
 * The handle a player collaborator (controls, preloader, seek, segments, key router) keeps on the
 * PlaybackController that built it, so they all act on the controller's shared state.
 */
package dev.prilaria.tv.player

import dev.prilaria.tv.content.Video

class ControllerCallbacks(@JvmField val controller: PlaybackController) {
    val choices: PlaybackChoices
        get() = controller.choices

    /** The queue's current video, or null without a queue. */
    val currentVideo: Video?
        get() = controller.currentQueue?.current
}

/** The same handle, as the panels get it. */
class OverlayCallbacks(@JvmField val controller: PlaybackController)
