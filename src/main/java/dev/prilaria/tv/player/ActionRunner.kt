/*
 * Top-level helpers through which controllers open player menus and run actions on other screens'
 * controllers; most forward to a single call.
 */
package dev.prilaria.tv.player

import android.view.View
import dev.prilaria.tv.R
import dev.prilaria.tv.browse.CardFocusController
import dev.prilaria.tv.browse.FeedGridController
import dev.prilaria.tv.search.FilterMenu
import dev.prilaria.tv.settings.OptionSheet
import dev.prilaria.tv.settings.SubtitleBackground
import dev.prilaria.tv.settings.SubtitleSize
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.ui.RowSheet
import dev.prilaria.tv.update.UpdateManager2
import androidx.media3.exoplayer.source.preload.DefaultPreloadManager.PreloadStatus
import kotlin.jvm.internal.Ref
import menu.SubtitleMenu

internal fun showScaleMenu(receiver: PlayerMenuController) {
    val playerLayer = receiver.playerLayer
    val title = receiver.context.getString(R.string.player_scale)
    // Lists every ScaleMode with the current one selected, anchored on the more button; the chosen
    // mode is kept on the player layer and applied to the video frame (PlayerCallback kind 2).
    OptionSheet.show(receiver.overlays, playerLayer.moreButton, title, ScaleMode.entries, playerLayer.videoScale) {
        PlayerCallback(receiver, 2)(it)
    }
}

internal fun showCaptionMenu(receiver: PlayerMenuController) {
    val playerLayer = receiver.playerLayer
    showCaptionOptions(
        receiver.overlays,
        playerLayer.moreButton,
        playerLayer.captionSize,
        playerLayer.captionBackground,
        playerLayer::applyCaptionStyle,
    )
}

/**
 * size and background live in Ref holders shared by the first build and by the rebuild lambda
 * passed to show, so a choice made in the sheet is still in place whenever the rows are built
 * again.
 */
internal fun showCaptionOptions(
    overlays: OverlayHost,
    opener: View,
    currentSize: SubtitleSize,
    currentBackground: SubtitleBackground,
    onApply: (SubtitleSize, SubtitleBackground) -> Unit,
) {
    val context = opener.context
    val sheet = RowSheet(overlays, 1)
    val size = Ref.ObjectRef<SubtitleSize>().apply { element = currentSize }
    val background = Ref.ObjectRef<SubtitleBackground>().apply { element = currentBackground }
    // Filled in by the row builder.
    val rows = Ref.ObjectRef<Any?>()
    SubtitleMenu.updateValue(rows, sheet, context, size, background, onApply, null)
    sheet.show(opener, { SubtitleMenu.updateValue(rows, sheet, context, size, background, onApply, null) })
}

/**
 * Falls back to not preloaded when there is no listener or it has no secondary value.
 */
internal fun Preloader.preloadStatus(): PreloadStatus =
    listener?.m as PreloadStatus? ?: PreloadStatus.PRELOAD_STATUS_NOT_PRELOADED

internal fun clearCardFocus(receiver: CardFocusController) {
    receiver.clear()
}

/**
 * Returns false without opening anything when no filter is selected.
 */
internal fun showCurrentFilter(receiver: FilterMenu): Boolean {
    val filter = receiver.currentFilter ?: return false
    receiver.showMenu(filter)
    return true
}

internal fun loadMore(receiver: FeedGridController): Any? = receiver.loadMore()

internal fun activateUpdateCard(receiver: UpdateManager2) {
    UpdateManager2.checkQuietly(receiver)
}

internal fun replayFirstResume(receiver: UpdateManager2) {
    receiver.reschedulePostponed()
}
