/*
 * How the video frame is sized inside the player: fitted at the stream's ratio, zoomed to fill,
 * stretched to the whole area, or fitted at 4:3. VideoFrame measures by it.
 */
package dev.prilaria.tv.player

enum class ScaleMode { FIT, ZOOM, STRETCH, FOUR_THREE }
