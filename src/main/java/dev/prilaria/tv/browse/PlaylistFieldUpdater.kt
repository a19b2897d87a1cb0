/*
 * Applies a string result to a playlist page and redraws it. Kind 0 treats the string as the new
 * title; any other kind treats it as a video to remove.
 */
package dev.prilaria.tv.browse

import android.view.View

class PlaylistFieldUpdater(
    val page: PlaylistPage,
    val view: View,
    val kind: Int
) : (String) -> Unit {

    override fun invoke(`object`: String) {
        val value = `object`
        when (kind) {
            0 -> {
                page.playlist = page.playlist.copy(title = value)
                page.refresh(view)
            }
            else -> {
                val panel = page.panel
                panel.setSelectedId(page.cards, value)
                val old = page.playlist
                val videoCount = old.videoCount - 1
                // The count never drops below zero: 5 becomes 4, and 0 stays 0.
                page.playlist = old.copy(videoCount = if (videoCount < 0) 0 else videoCount)
                page.refresh(view)
            }
        }
    }
}
