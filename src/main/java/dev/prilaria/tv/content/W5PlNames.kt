/*
 * The player's name for applying a title override to a video.
 */
package dev.prilaria.tv.content

/** The video with its overriding title, or the video itself when there is none. */
fun SessionCache.resolve(video: Video): Video = applyOverride(video)

/** The player's more menu's name for the channel's display name. */
val Video.channelTitle: String
    get() = channel
