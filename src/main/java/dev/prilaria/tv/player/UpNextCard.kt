/*
 * The up-next card over the playing video: the next video's thumbnail and title, the countdown
 * label and its line. PlaybackController fills and fades it in while the countdown runs; videoId
 * keeps the shown video so a refresh only updates the countdown.
 */
package dev.prilaria.tv.player

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import dev.prilaria.tv.R
import dev.prilaria.tv.content.youtube.ImageLoader
import dev.prilaria.tv.ui.ProgressLine

class UpNextCard(val root: View, val thumbnails: ImageLoader) {
    var videoId: String? = null
    val thumbnail: ImageView = root.findViewById(R.id.up_next_thumbnail)
    val title: TextView = root.findViewById(R.id.up_next_title)
    val label: TextView = root.findViewById(R.id.up_next_label)
    val countdown = Countdown(root.findViewById(R.id.up_next_countdown))

    /** Set once the video ended with the card up, so the countdown's end plays the next video. */
    var armed = false

    fun hide() {
        videoId = null
        armed = false
        root.animate().cancel()
        root.visibility = View.GONE
    }
}

/**
 * The card's countdown line, and when the countdown ends (uptime ms). The countdown runs to the
 * video's end, so unset it has passed: the end goes on to the next video at once instead of
 * focusing the hidden controls' next button.
 */
class Countdown(val line: ProgressLine) {
    var deadline: Long = 0L

    fun setFraction(fraction: Float) {
        line.fraction = fraction
    }
}
