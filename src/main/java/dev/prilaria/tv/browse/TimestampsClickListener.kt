/*
 * Turns a click on a description's timestamps line into a RowSheet listing each timestamp, whose
 * rows seek the player. It saves the scroll position before showing the sheet and hands it, with
 * focus details, to DeferredFocusTask for use when the sheet is done.
 */
package dev.prilaria.tv.browse

import android.view.View
import android.widget.ScrollView
import dev.prilaria.tv.R
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.ui.RowItem
import dev.prilaria.tv.ui.RowSheet

/**
 * A description's timestamps line: opens the timestamps as a row sheet.
 */
class TimestampsClickListener(
    private val host: OverlayHost,
    private val anchor: View,
    private val scrollView: ScrollView,
    private val contextView: View,
    private val timestamps: List<TimestampedText>,
    private val targetView: View,
    private val controller: SubtitleTrackAdapter,
    private val videoId: String,
    private val videoTitle: String,
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Clicks are ignored unless the anchor belongs to the panel the host shows now.
        if (!host.isCurrentPanel(anchor)) return
        // Captured before the sheet opens so DeferredFocusTask can restore this scroll position
        // later.
        val restoreScrollY = scrollView.scrollY
        val sheet = RowSheet(host, 1)
        sheet.setContent(
            contextView.context.getString(R.string.detail_timestamps),
            timestamps.map { timestamp ->
                RowItem(timestamp.target, timestamp.time, timestamp.context, action = {
                    sheet.dismiss()
                    controller.seekTo(timestamp)
                })
            },
        )
        sheet.show(targetView, DeferredFocusTask(host, targetView, videoId, videoTitle, timestamps, controller, restoreScrollY))
    }
}
