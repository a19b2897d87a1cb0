/*
 * Handles two asynchronous results, picked by kind. Kind 0 completes a save-to-playlist toggle for
 * one PlaylistChoice, and any other kind applies a loaded VideoDetails result to a
 * VideoDetailPage. Both drop results that no longer match what the presenter shows: kind 0 checks
 * the account, and the other kind checks the video id. In kind 0, enabled is the requested
 * membership; in the other kind, it lets an earlier LoadedDetails survive a failed load.
 */
package dev.prilaria.tv.browse

import dev.prilaria.tv.ActionLambda
import dev.prilaria.tv.R
import dev.prilaria.tv.ReferenceDispatcher
import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.NetworkMonitor
import dev.prilaria.tv.content.PagingController
import dev.prilaria.tv.content.PlaylistChoice
import dev.prilaria.tv.content.VideoDetails
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.ui.UiHelper

class DetailsCallback(
    private val kind: Int,
    private val target: Any,
    private val payload: Any?,
    private val enabled: Boolean,
) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        when (kind) {
            0 -> {
                val presenter = target as SaveToPlaylistPresenter
                val choice = payload as PlaylistChoice
                val result = p1 as Result<*>
                val selected = presenter.selectedIds
                val popup = presenter.popupPresenter
                val playlistId = choice.id
                // The id leaves selectedIds whether or not the write succeeded.
                selected.remove(playlistId)
                val account = presenter.repository.accountStore.current()
                // A result for a channel other than the current account's is dropped, so switching
                // accounts mid-request cannot alter the shown list.
                if (account?.id == presenter.selectedChannelId) {
                    if (result.isSuccess) {
                        val list: List<PlaylistChoice>?
                        val playlists = presenter.playlists
                        if (playlists != null) {
                            // Only the matching choice is replaced, with enabled as its new state;
                            // a null playlists list stays null.
                            list = playlists.map { item ->
                                var current = item
                                if (current.id == playlistId) {
                                    current = PlaylistChoice(
                                        current.id,
                                        current.title,
                                        enabled,
                                    )
                                }
                                current
                            }
                        } else {
                            list = null
                        }
                        presenter.playlists = list
                        presenter.host(choice, enabled)
                        if (popup.isShowing) {
                            presenter.render(null)
                        }
                    } else if (popup.isShowing) {
                        presenter.render(null)
                        val context = presenter.context
                        UiHelper.showToast(context, R.string.save_write_failed)
                    }
                }
                return Unit
            }
            else -> {
                val presenter = target as VideoDetailPage
                val selectedId = payload as String?
                val result = p1 as Result<*>
                presenter.pendingDetails = null
                // A result for a video other than the one now selected is dropped, after
                // pendingDetails has been cleared.
                if (selectedId == presenter.selectedVideoId) {
                    val value = result.getOrNull()
                    val error = result.exceptionOrNull()
                    val next: DetailsState
                    if (error == null) {
                        val details = value as VideoDetails
                        val ratings = presenter.ratingsObserver
                        val rating = details.rating
                        val video = details.video
                        ratings.sourceOrigin = rating
                        // The comments overlay is created only once, for videos with a known
                        // duration and only when comments came back.
                        if (presenter.menuOverlay == null && !video.isDurationUnknown) {
                            val comments = details.comments
                            if (comments != null) {
                                val host = presenter.navigator.overlays as OverlayHost
                                val repo = presenter.repository
                                presenter.menuOverlay = VideoListPager(host, repo, comments)
                            }
                        }
                        // Blank or missing fields of the loaded video fall back to the known ones.
                        val info = presenter.video
                        val title = if (video.title.isBlank()) {
                            info.title
                        } else {
                            video.title
                        }
                        val channel = if (video.channel.isBlank()) {
                            info.channel
                        } else {
                            video.channel
                        }
                        val channelIdValue = if (video.channelId.isBlank()) {
                            info.channelId
                        } else {
                            video.channelId
                        }
                        var duration = video.durationSec
                        // A zero duration falls back to the known one if that is positive: a
                        // loaded 0 with a known 215 gives 215, while a null or 0 known value gives
                        // 0.
                        if (duration == 0) {
                            duration = if ((info.durationSec ?: 0) > 0) {
                                info.durationSec
                            } else {
                                0
                            }
                        }
                        val copied = info.copy(
                            title = title,
                            channel = channel,
                            channelId = channelIdValue,
                            durationSec = duration,
                            published = video.published ?: info.published,
                        )
                        next = LoadedDetails(details, copied)
                    } else if (!enabled || presenter.uiState !is LoadedDetails) {
                        val failure = error as? ContentException
                        // Errors that are not ContentException are shown as UNAVAILABLE.
                        val kindOfError: ErrorKind = failure?.errorType ?: ErrorKind.UNAVAILABLE
                        next = SourceHolder(kindOfError)
                    } else {
                        next = presenter.uiState
                    }
                    presenter.uiState = next
                    // Item 0 of the loading row is rebound so it shows the new state.
                    presenter.loadingRow.notifyItemRangeChanged(0, 1, null)
                    val failed = presenter.uiState as? SourceHolder
                    if (failed?.source == ErrorKind.NETWORK) {
                        // A network error records the current NetworkMonitor generation in
                        // pendingFocusIndex.
                        presenter.pendingFocusIndex = NetworkMonitor.networkState.attempts
                    }
                    val loaded = presenter.uiState as? LoadedDetails
                    if (loaded != null) {
                        presenter.updateDescription(loaded.info)
                        val details = loaded.details
                        val idProperty = VideoIdAccessor.INSTANCE
                        val action = ActionLambda(6, details, presenter)
                        val newPager = PagingController(idProperty, action)
                        // The old related-videos subscription is cancelled and the old pager's
                        // retry is called before the new pager replaces it.
                        presenter.pendingSubscription?.cancel()
                        presenter.pendingLoad?.retry()
                        presenter.pendingLoad = newPager
                        presenter.pendingSubscription = newPager.addListener(
                            ReferenceDispatcher(
                                1,
                                presenter,
                                VideoDetailPage::class.java,
                                "showRelated",
                                "showRelated(Ldev/prilaria/tv/content/ItemsState;)V",
                                14,
                            ),
                        )
                        // The showRelated listener is added before ensureLoaded, so states from
                        // this first load reach it.
                        newPager.ensureLoaded()
                    }
                }
                return Unit
            }
        }
    }
}
