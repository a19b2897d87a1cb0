/*
 * Runs one of many receiver operations with no arguments, choosing the branch by caseIndex and
 * casting the stored receiver to the type that branch expects. Most cases forward to a single
 * method and return its result. Longer cases do the work inline: moving the player between mini
 * and full size, resetting state after an account change, settling focus on channel and
 * video-detail pages, delivering pending paged results or chat messages, and building the
 * sleep-timer and highlights menus. Cases 10 and 24 return whether pending work was delivered.
 */
package dev.prilaria.tv

import kotlin.jvm.internal.FunctionReferenceImpl
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dortevo.sharedutils.prefs.GlobalPreferences
import com.dortevo.youtubeapi.app.potokennp2.misc.b_2
import dev.prilaria.tv.browse.ChannelPage
import dev.prilaria.tv.browse.ChannelSubscribeController
import dev.prilaria.tv.browse.FeedGridController
import dev.prilaria.tv.browse.PlaylistOptions
import dev.prilaria.tv.browse.SkeletonUiState
import dev.prilaria.tv.browse.SubscriptionsPage
import dev.prilaria.tv.browse.VideoDetailPage
import dev.prilaria.tv.browse.VideoListPager
import dev.prilaria.tv.content.LoadState2
import dev.prilaria.tv.content.NetworkMonitor
import dev.prilaria.tv.content.Owner
import dev.prilaria.tv.content.PagingController
import dev.prilaria.tv.content.PlaybackController as PlaybackConnection
import dev.prilaria.tv.content.youtube.HighlightSelection
import dev.prilaria.tv.content.youtube.LoungeConnection
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.launcher.WatchNextStore
import dev.prilaria.tv.player.ControlsMode
import dev.prilaria.tv.player.LiveChatController
import dev.prilaria.tv.player.PlayEndMode
import dev.prilaria.tv.player.PlayerCallback
import dev.prilaria.tv.player.PlayerMenuController
import dev.prilaria.tv.player.PlayerOverlayActions
import dev.prilaria.tv.player.PlayerSelections
import dev.prilaria.tv.player.PlaybackController
import dev.prilaria.tv.search.SearchHistory
import dev.prilaria.tv.settings.IndexProvider
import dev.prilaria.tv.settings.OptionSheet
import dev.prilaria.tv.settings.SettingsStore
import dev.prilaria.tv.ui.RowItem
import dev.prilaria.tv.ui.RowSheet
import shared.BackgroundTask
import shared.accountKey
import dev.prilaria.tv.browse.applyPendingRestore
import dev.prilaria.tv.browse.close
import dev.prilaria.tv.browse.loadMore
import dev.prilaria.tv.browse.retry
import dev.prilaria.tv.browse.setAwaitingFocus
import dev.prilaria.tv.browse.snapshot
import dev.prilaria.tv.content.loadState
import dev.prilaria.tv.content.loading
import dev.prilaria.tv.content.reloadPending
import dev.prilaria.tv.player.onResume
import dev.prilaria.tv.search.host
import app.applyArguments
import dev.prilaria.tv.browse.findFocusableAlternative
import dev.prilaria.tv.browse.onNoResult
import dev.prilaria.tv.browse.pager
import dev.prilaria.tv.browse.pendingResult
import dev.prilaria.tv.browse.submit
import dev.prilaria.tv.browse.target
import dev.prilaria.tv.content.release
import dev.prilaria.tv.browse.isEnabled
import dev.prilaria.tv.browse.onInitialFocus
import dev.prilaria.tv.player.pendingMessage
import dev.prilaria.tv.player.preloadMode
import dev.prilaria.tv.player.refresh
import dev.prilaria.tv.player.send
import dev.prilaria.tv.shell.refresh

// A bound member reference; caseIndex selects which member invoke() runs.
class ActionDispatcher(arity: Int, receiver: Any?, owner: Class<*>, name: String, signature: String, @JvmField val caseIndex: Int) : FunctionReferenceImpl(arity, receiver, owner, name, signature, 0), Function0<Any?> {
    /**
     * Any caseIndex outside 0..28 falls through to the highlights branch. A receiver of the wrong
     * type throws ClassCastException at its cast.
     */
    override fun invoke(): Any? {
        return when (caseIndex) {
            0 -> { val receiver = this.receiver as MainActivity
        // Nothing changes unless a player controller exists and its controls are in mini mode.
        val controller = receiver.player ?: return Unit
        if (!controller.controls.miniMode) return Unit
                                // The HUD is hidden and focus is remembered before the player
                                // layout changes.
                                receiver.hideHud()
                                receiver.rememberFocus()
                                val controls = controller.controls
                                val player = controller.player
                                if (player != null) {
                                    // exitMiniPlayer is told whether an end card is present. The
                                    // player then gets the controller's preload mode again and
                                    // resumes rendering.
                                    controls.exitMiniPlayer(controller.endCard != null)
                                    player.applyPreloadMode(controller.preloadMode)
                                    player.resumeRendering()
                                    // When the current video format is known, the display refresh
                                    // is matched to its frame rate again.
                                    player.videoFormat?.let { controller.matchDisplayRefresh(it.frameRate) }
                                    // A failed controller shows its failure state instead of full
                                    // controls.
                                    if (controller.failed) controls.showFailedState() else controls.setControlsState(ControlsMode.FULL)
                                }
                                // Case 4 shows the pending queue when leaving the player, so it is
                                // hidden here along with the shell.
                                receiver.rail.setPendingQueueVisible(false)
                                receiver.setShellVisible(false)
                                Unit }
            1 -> (this.receiver as PlaybackController).getPlaybackState()
            2 -> { (this.receiver as PlaybackConnection).updatePlayback(false)
                                Unit }
            3 -> (this.receiver as SettingsStore).loadSettings()
            4 -> { val receiver = this.receiver as MainActivity
                                receiver.hideHud()
                                // The pending queue is shown before navigating back. The
                                // player_mini_hint string then appears as a toast.
                                receiver.rail.setPendingQueueVisible(true)
                                receiver.goBack()
                                receiver.hudToast.show(receiver.getString(R.string.player_mini_hint))
                                Unit }
            // Replaces the host's arguments with terms mapped to an empty string.
            5 -> { (this.receiver as SearchHistory).host.applyArguments(mapOf("terms" to ""))
                                Unit }
            6 -> { val receiver = this.receiver as MainActivity
        val repository = receiver.appServices
        val accountStore = repository?.accountStore
        // The account is read only when both services and the account store exist. Otherwise the
        // binding is given null.
        val account = if (repository != null && accountStore != null) accountStore.currentAccount() else null
        receiver.accountBinding?.bind(account)
        val accountId = account?.id
        val previousId = receiver.accountId
        receiver.accountId = accountId
        // Everything below runs only when the id really changed, so repeat calls for the same
        // account only rebind the view. Going from null to null counts as unchanged.
        if (previousId != accountId) {
            // The playback connection is dropped and any pending load is cleared before the UI is
            // touched.
            receiver.playbackController?.setConnected(false)
            receiver.cancelPendingLoad()
            receiver.launcher?.let { launcher ->
                val key = accountKey(accountId)
                // A BackgroundTask for the launcher, keyed by the new account, is handed to
                // WatchNextStore's executor.
                val request = b_2(key, 12)
                WatchNextStore.executor.execute(BackgroundTask(24, launcher, request))
            }
            receiver.hideHud()
            receiver.player?.let { controller ->
                val upNext = controller.pendingQueue
                // Empties the up-next list and its selection, then notifies through
                // onChanged(false).
                upNext.items.clear()
                upNext.selected = null
                upNext.onChanged(false)
                controller.currentQueueItem?.let {
                    // Clears the current queue item's preferred audio, video and subtitle, and its
                    // overrides.
                    controller.choices = controller.choices.copy(audio = null, qualityPicked = false)
                    controller.player?.let { p -> p.trackSelectionParameters = p.trackSelectionParameters.buildUpon().clearOverrides().build() }
                    controller.trackSelector.selectedSubtitle = null
                }
                // Navigation buttons are updated only when a player is attached.
                if (controller.hasPlayer) controller.updateNavButtons(true)
            }
            receiver.accountSwitcher.refresh()
            // Coming from no account, only a player in mini mode is stopped and closed; a
            // full-size player keeps playing.
            if (previousId == null) {
                receiver.player?.let { controller ->
                    if (controller.controls.miniMode) controller.stopPlayback(close = true)
                }
            } else {
                // Switching between two accounts stops playback without closing. It then restores
                // the shell, dismisses overlays and rebuilds the root page for the current
                // section.
                receiver.player?.stopPlayback(close = false)
                receiver.rail.setPendingQueueVisible(false)
                receiver.setShellVisible(true)
                receiver.overlays.dismiss()
                receiver.currentSection?.let { section ->
                    receiver.navigator.replaceRootPage(receiver.createPage(section), false)
                    // Focus goes back to the rail scope; this is skipped when no section is
                    // current.
                    receiver.rail.requestScopeFocus()
                }
            }
        }
        Unit }
            7 -> { (this.receiver as ChannelSubscribeController).refresh()
                                Unit }
            // Cases 8, 13, 14, 18 and 23 all forward to snapshot and return its result.
            8 -> (this.receiver as FeedGridController).snapshot()
            9 -> { val receiver = this.receiver as ChannelPage
        // Null when any link in the chain is missing. A null state neither shows the indicator nor
        // counts as EMPTY.
        val loadState = receiver.panel.currentFeed?.pager?.state?.loadState
        if (receiver.content == null) {
            // Before tab content exists, the loading indicator is visible while the feed is
            // LOADING or IDLE. It is gone otherwise.
            receiver.tabsLoading.visibility = if (loadState == LoadState2.LOADING || loadState == LoadState2.IDLE) View.VISIBLE else View.GONE
        }
        // On an EMPTY feed the page activates once; the active flag keeps this from repeating.
        // Focus goes to the current tab, or with no content to findFocusableAlternative(null).
        // onInitialFocus is called even when that view is null.
        if (loadState == LoadState2.EMPTY && !receiver.active) {
            receiver.active = true
            receiver.updateFocusable()
            val content = receiver.content
            val view = if (content != null) content.currentTab() else receiver.findFocusableAlternative(null)
            view?.requestFocus()
            receiver.onInitialFocus(view)
            }
        Unit }
            10 -> { val receiver = this.receiver as VideoListPager
        // Returns true only when a target exists and a result was pending. The pager is released
        // and the field cleared before submitting, so each result is delivered at most once.
        val target = receiver.target
        if (target != null) {
            val pending = receiver.pendingResult
            if (pending != null) {
                pending.pager?.release()
                receiver.pendingResult = null
                target.submit(pending.comment?.id, receiver.cursor)
                true
            } else {
                // With a target but nothing pending, the target hears onNoResult and false is
                // returned.
                target.onNoResult()
                false
            }
        } else {
            false
        } }
            11 -> { val receiver = this.receiver as PagingController
        // A reload requested during a load is only flagged. When nothing is loading, this does
        // nothing.
        if (receiver.loading) receiver.reloadPending = true
        Unit }
            12 -> { (this.receiver as FeedGridController).applyPendingRestore()
                                Unit }
            13 -> (this.receiver as FeedGridController).snapshot()
            14 -> (this.receiver as FeedGridController).snapshot()
            15 -> { (this.receiver as PlaylistOptions).close()
                                Unit }
            16 -> (this.receiver as SubscriptionsPage).loadMore()
            17 -> { (this.receiver as SubscriptionsPage).retry()
                                Unit }
            18 -> (this.receiver as FeedGridController).snapshot()
            19 -> { val receiver = this.receiver as VideoDetailPage
        // Runs only while a focus index is pending and the page still shows the skeleton state.
        receiver.pendingFocusIndex?.let { index ->
            if (receiver.uiState is SkeletonUiState) {
                val retryState = NetworkMonitor.networkState
                // The network monitor must have finished, and the pending index must be below its
                // count. Otherwise the awaiting flag is left as it was.
                if (retryState.finished && index < retryState.attempts) {
                    val grid = receiver.grid
                    val focusedView = grid.findFocus()
                    // If focus is on a retry view whose containing item gets 0 from
                    // its adapter position, focus moves to a fallback view. In every other in-range
                    // case, only the awaiting flag is cleared.
                    if (focusedView != null && focusedView.id == R.id.retry) {
                        val itemView = grid.findContainingItemView(focusedView)
                        if (itemView != null && grid.getChildAdapterPosition(itemView) == 0) {
                            receiver.createFallbackView()?.requestFocus()
                            receiver.setAwaitingFocus(false)
                            return Unit
                        }
                    }
                    receiver.setAwaitingFocus(false)
                }
            }
        }
        Unit }
            20 -> { (this.receiver as LoungeConnection).reconnect()
                                Unit }
            21 -> (this.receiver as GlobalPreferences).getMediaServiceAccountData()
            22 -> { val stored = (this.receiver as YouTubeContentRepository).ownerStore.get()
        // Builds an Owner from the store's stable reading of the account id and version. The result is null when no
        // record is stored, its id is null or a write is pending or ended meanwhile.
        stored?.let { owner -> owner.id?.let { id -> Owner(id, owner.revision) } } }
            23 -> (this.receiver as FeedGridController).snapshot()
            24 -> { val receiver = this.receiver as LiveChatController
        // Sends the queued message at most once, because the field is cleared before send. The
        // result tells the caller whether anything was sent.
        val message = receiver.pendingMessage
        if (message == null) {
            false
        } else {
            receiver.pendingMessage = null
            receiver.send(message.text)
            true
        } }
            25 -> { (this.receiver as LiveChatController).connect()
                                Unit }
            26 -> { (this.receiver as PlayerSelections).controller.toggleControls()
                                Unit }
            27 -> { val controller = (this.receiver as PlayerSelections).controller
        val seekController = controller.seekController
        val player = controller.player
        // Moves the player into mini mode and does nothing without a player. miniMode is set and
        // onClose runs first. Then the pending hide task and running animations are cancelled.
        if (player != null) {
            val controls = controller.controls
            val hasEndCard = controller.endCard != null
            val onClose = controller.onClose
            controls.miniMode = true
            onClose.invoke()
            controls.handler.removeCallbacks(controls.hideControlsTask)
            controls.skipNotice.apply { animate().cancel(); visibility = View.GONE }
            controls.seekThumbnails.hide()
            controls.controls.apply { animate().cancel(); visibility = View.INVISIBLE }
            controls.buttonScope.visibility = View.INVISIBLE
            // The hidden seek bar is made non-focusable and the controls state is set to HIDDEN.
            controls.seekBar.isFocusable = false
            controls.controlsState = ControlsMode.HIDDEN
            controls.caption.translationY = 0f
            controls.updateLayoutForMode(true, hasEndCard)
            controls.updateMiniPlayerPosition()
            seekController.clearPreview()
            // pending is read before hideSeekOverlay is called. If a seek was pending and playback
            // had ended, the host controller is resumed.
            val wasPending = seekController.pending
            seekController.hideSeekOverlay()
            if (wasPending) {
                val hostController = seekController.host.controller
                if (hostController.ended) hostController.onResume()
            }
            controller.refreshControls()
            // Re-applies the controller's preload mode to the player, as case 0 does.
            player.applyPreloadMode(controller.preloadMode)
            controller.displayController.refresh()
        }
        Unit }
            28 -> { val receiver = this.receiver as PlayerMenuController
                                val selections = receiver.selections
                                val controller = selections.controller
                                val item = controller.currentQueueItem
                                // refreshIndex runs before the item's video is read. With no item
                                // or no video, no sheet is shown.
                                val video = if (item != null) {
                                    item.refreshIndex()
                                    item.video
                                } else {
                                    null
                                }
                                if (video != null) {
                                    // AFTER_VIDEO is left out when playback has ended or the
                                    // selections can advance. Otherwise every PlayEndMode is
                                    // offered.
                                    val opts =
                                        if (controller.ended || selections.canAdvance()) PlayEndMode.entries.filterNot { it == PlayEndMode.AFTER_VIDEO }
                                        else PlayEndMode.entries
                                    // The sheet is anchored at the more button and preselects the
                                    // sleep timer's current mode; choices go to
                                    // PlayerCallback(receiver, 1).
                                    OptionSheet.showOptions(
                                        receiver.overlays, receiver.playerLayer.moreButton,
                                        receiver.context.getString(R.string.player_sleep), opts,
                                        controller.sleepTimer.mode as IndexProvider, PlayerCallback(receiver, 1)
                                    )
                                }
                                Unit }
            else -> { val receiver = this.receiver as PlayerMenuController
        // Needs a queue item whose video has an id, plus a player; otherwise nothing is shown.
        val controller = receiver.selections.controller
        controller.currentQueueItem?.let { item ->
            item.refreshIndex()
            item.video
        }?.let { video ->
            video.id?.let { videoId ->
                controller.player?.let { player ->
                    val duration = player.duration
                    // Highlight positions at or past the player's duration are dropped.
                    val highlights = receiver.playbackState.highlights.filter { it < duration }
                    // The sheet appears only when the browser is enabled and at least one
                    // highlight remains.
                    if (receiver.browser.isEnabled() && highlights.isNotEmpty()) {
                        RowSheet(receiver.overlays, 1).apply {
                            setContent(
                                receiver.context.getString(R.string.player_highlights),
                                highlights.map { ms ->
                                    // Position label as [h:]mm:ss
                                    var totalSeconds = (ms / 1000).toInt()
                                    // Negative positions are clamped to 0, so a label never shows
                                    // a minus sign.
                                    if (totalSeconds < 0) {
                                        totalSeconds = 0
                                    }
                                    // For 3 725 000 ms, 3725 s gives hours 1, minutes 2 and
                                    // seconds 5, so the label is 1:02:05. For 65 000 ms the label
                                    // is 01:05, because zero hours are left out.
                                    val hours = totalSeconds / 3600
                                    val minutes = totalSeconds % 3600 / 60
                                    val seconds = totalSeconds % 60
                                    val builder = StringBuilder()
                                    if (hours > 0) {
                                        builder.append(hours)
                                        builder.append(':')
                                    }
                                    // Minutes and seconds are always padded to two digits; hours
                                    // are never padded.
                                    if (minutes < 10) {
                                        builder.append('0')
                                    }
                                    builder.append(minutes)
                                    builder.append(':')
                                    if (seconds < 10) {
                                        builder.append('0')
                                    }
                                    val label = builder.append(seconds).toString()
                                    // Each row keeps the raw position in ms as its first value,
                                    // and selection is handled by HighlightSelection for this
                                    // sheet, video id and position.
                                    RowItem(
                                        ms,
                                        label,
                                        null,
                                        R.drawable.ic_chapters,
                                        null,
                                        false,
                                        HighlightSelection(this@apply, receiver, videoId, ms, 1),
                                        116
                                    )
                                }
                            )
                            // menuShown is set before show. PlayerOverlayActions(receiver, 4) is
                            // the dismiss callback.
                            receiver.menuShown = true
                            show(receiver.playerLayer.moreButton, onDismiss = PlayerOverlayActions(receiver, 4))
                            }
                    }
                }
            }
        }
        Unit }
        }
    }
}
