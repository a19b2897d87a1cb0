/*
 * The up-next row PlayerMenuController.showUpNext puts over the player: a focused card lights its
 * sheen and, once focus rests on it, has its stream prefetched; a clicked card closes the panel and
 * plays that queue item.
 */
package dev.prilaria.tv.player

import android.view.View
import dev.prilaria.tv.browse.CardFocusController
import dev.prilaria.tv.content.FocusMode
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.ui.RowSheet
import state.WatchState

/** Prefetches the stream of the card focus rested on. */
class UpNextAction(private val controller: PlayerMenuController, private val queue: PlaybackQueue) : (Any?) -> Any? {
    override fun invoke(video: Any?): Any? {
        if (queue.items().any { it.id == (video as Video).id }) controller.contentSource.prefetch(video as Video, FocusMode.FOCUS)
        return Unit
    }
}

class UpNextCardFocusListener(
    private val coverFrame: View,
    private val coverSheen: View,
    private val focus: CardFocusController,
    private val overlays: OverlayHost,
    private val panel: View,
    private val onFocused: (Any?) -> Any?,
    private val video: Video,
) : View.OnFocusChangeListener {
    override fun onFocusChange(card: View, hasFocus: Boolean) {
        coverSheen.visibility = if (hasFocus) View.VISIBLE else View.INVISIBLE
        coverFrame.isSelected = hasFocus
        if (hasFocus) {
            if (overlays.isCurrentPanel(panel)) focus.attach(card, { onFocused(video) }, video)
        } else if (focus.focusedCard === card) {
            focus.clear()
        }
    }
}

class UpNextCardClickListener(
    private val overlays: OverlayHost,
    private val panel: View,
    private val queue: PlaybackQueue,
    private val playAt: (Int) -> Unit,
    private val video: Video,
) : View.OnClickListener {
    override fun onClick(card: View) {
        if (overlays.isCurrentPanel(panel)) overlays.dismiss()
        val index = queue.getOrderedItems().indexOfFirst { it.id == video.id }
        if (index >= 0) playAt(index)
    }
}

/** PlayerMenuController's names for the panel's first focus and for a prompt sheet over the player. */
typealias ScopeFocusAction = InitialFocus
typealias PlayerPrompt = RowSheet

/** The video with the watch position saved for it, in seconds, as its progress. */
fun WatchState.applyTo(video: Video): Video = positions[video.id]?.let { video.copy(progressSec = it.toInt()) } ?: video

/** The names the up-next cards read a video's length and watch progress under. */
val Video.lengthSeconds: Int? get() = durationSec
val Video.watchedSeconds: Int get() = progressSec
fun Video.hasProgress(): Boolean = progressSec > 0
