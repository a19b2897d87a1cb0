/*
 * How the video frame is sized inside the player: fitted at the stream's ratio, zoomed to fill,
 * stretched to the whole area, or fitted at 4:3. VideoFrame measures by it; the picture-size menu
 * lists it by its labels.
 */
package dev.prilaria.tv.player

import dev.prilaria.tv.R
import dev.prilaria.tv.settings.IndexProvider

enum class ScaleMode(private val labelRes: Int) : IndexProvider {
    FIT(R.string.player_scale_fit),
    ZOOM(R.string.player_scale_zoom),
    STRETCH(R.string.player_scale_stretch),
    FOUR_THREE(R.string.player_scale_four_three);

    override fun getIndex() = labelRes
}
