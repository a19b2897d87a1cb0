/*
 * Acts as a row's focus listener. Every change is animated against focusAnchor and focusTarget.
 * Gaining focus attaches a BrowseTask for stream to the card controller, and losing focus clears
 * the card only while this row is still browse.focusedCard.
 */
package dev.prilaria.tv.player

import android.view.View
import dev.prilaria.tv.browse.BrowseTask
import dev.prilaria.tv.browse.CardFocusController
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.ui.FadeInterpolator

/** Animates a panel row's focus change and shows or clears the card for the focused row. */
class OverlayFocusListener(
    val focusAnchor: View,
    val focusTarget: View,
    val browse: CardFocusController,
    val overlays: OverlayHost,
    val opener: View,
    val dataSource: VideoSelectionCallback,
    val stream: Video,
) : View.OnFocusChangeListener {
    override fun onFocusChange(row: View?, hasFocus: Boolean) {
        // row must be non-null; a null row throws here.
        FadeInterpolator.animateFocus(row!!, focusAnchor, hasFocus, focusTarget)
        if (hasFocus) browse.attach(row, BrowseTask(overlays, opener, dataSource, stream, 5), null)
        else if (row == browse.focusedCard) browse.clear()
    }
}
