/*
 * Handles player events for the playback screen; with kind 0 it drives a PlayerController. In that
 * mode it finishes or aborts a quality handoff to a candidate player, keeps the controls and
 * progress in step, and reacts to play, buffering, track, error and end-of-playback changes.
 * onRenderedFirstFrame only sets firstFrameRendered. onEvents, on a later event batch, completes the
 * handoff once that flag is set. Every callback not overridden here does nothing for either kind.
 */
package dev.prilaria.tv.player

import android.os.SystemClock
import android.util.Log
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.CueGroup
import androidx.media3.datasource.HttpDataSource
import dev.prilaria.tv.R
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.StreamInfo
import dev.prilaria.tv.ui.HudToast

/**
 * Player event listener. With [kind] 0 the [target] is a [PlayerController] that reacts to
 * playback events; any other kind refreshes the target's views on every event batch.
 */
class PlayerListener(val kind: Int, val target: Any) : Player.Listener {

	override fun onEvents(player: Player, events: Player.Events) {
		when (this.kind) {
			0 -> {
				val controller = this.target as PlayerController
				val handoff = controller.qualitySwitcher.handoff
				val host = handoff.host as PlayerHost
				val switcher = host.switcher

				// A handoff completes only when a candidate exists, the host reports READY, the candidate
				// player's item is seekable, the top quality's height is above 0 and a frame
				// has rendered. A missing top quality counts as height 0 and aborts the handoff.
				// Without a rendered frame nothing happens, and a later batch checks again.
				if (handoff.candidate != null && host.candidateState() == CandidateState.READY) {
					val topQuality = host.candidateStream().qualities.firstOrNull() as VideoQuality?
					val candidateMaxHeight = topQuality?.height ?: 0
					if (host.candidatePlayer().isCurrentMediaItemSeekable && candidateMaxHeight > 0) {
						if (handoff.firstFrameRendered) {
							// Quality handoff complete
							switcher.handler.removeCallbacks(switcher.timeoutTask)
							// Clearing candidate makes the check above false, so later batches
							// cannot finish the same handoff twice.
							handoff.candidate = null
							handoff.resumeState = null
							handoff.releaseCandidate()
							handoff.cancelTimeout()
							(handoff.host as PlayerHost).switcher.state.pendingQuality = null
							val owner = switcher.callbacks.controller
							if (owner.startup.isPending()) {
								PlayerController.hideLoading(owner)
							}
							owner.refreshUi()
						}
					} else {
						handoff.abort("no seekable video")
					}
				}

				// Only events from the controller's current player reach the controls and progress
				// listener; events from any other player instance are skipped.
				if (player === controller.player() && controller.controls.mode != ControlsMode.HIDDEN && events.contains(0)) {
					PlayerController.syncControls(controller)
				}

				if (player === controller.player() && (events.contains(4) || events.contains(5) || events.contains(7) || events.contains(11) || events.contains(0))) {
					controller.progressListener?.update()
				}
			}

			else -> {
				val update = this.target as r0.b0_2

				update.g.a()
				update.h.a()
				update.i.a()
				update.j.a()
			}
		}
	}

	override fun onRenderedFirstFrame() {
		when (this.kind) {
			0 -> {
				val state = this.target as PlayerController
				state.qualitySwitcher.handoff.firstFrameRendered = true
			}

			else -> {}
		}
	}

	override fun onIsPlayingChanged(z: Boolean) {
		when (this.kind) {
			0 -> {
				val callback = this.target as PlayerController
				if (z) {
					// hasPlayed only ever becomes true here, while keep-screen-on follows z in
					// both directions.
					callback.hasPlayed = true
				}
				callback.rootView.setKeepScreenOn(z)
			}

			else -> {}
		}
	}

	override fun onVideoSizeChanged(videoSize: VideoSize) {
		when (this.kind) {
			0 -> {
				val callback = this.target as PlayerController
				callback.controls.onVideoSize(videoSize)
			}

			else -> {}
		}
	}

	override fun onCues(cueGroup: CueGroup) {
		when (this.kind) {
			0 -> {
				val controller = this.target as PlayerController
				controller.controls.showCues(cueGroup)
			}

			else -> {}
		}
	}

	override fun onPlayerError(error: PlaybackException) {
		when (this.kind) {
			0 -> {
				val controller = this.target as PlayerController
				val errorLog = controller.errorLog
				val code = error.errorCode
				val elapsed = controller.startup.elapsedMs()
				errorLog.l("Media3", code.toString(), elapsed)

				var httpCode: Number? = null
				var cause = error.cause

				// Walks the cause chain to the first invalid-response error and takes its HTTP status; if
				// none is found, no HTTP suffix is logged.
				while (cause != null) {
					if (cause is HttpDataSource.InvalidResponseCodeException) {
						httpCode = cause.responseCode
						break
					}
					cause = cause.cause
				}

				val format = controller.liveFormat
				var streamKind = format?.kind
				if (format == null || streamKind == null) {
					streamKind = controller.stream?.kind ?: "progressive"
				}

				val message = error.errorCodeName
				val httpSuffix = httpCode?.let { ", HTTP ${it.toInt()}" } ?: ""
				Log.w("PrilaRiaPlayer", "Playback failed ($streamKind): $message$httpSuffix")

				if (PlayerController.isAudioOnlyFailure(controller)) {
					HudToast.show(controller.rootView, R.string.player_no_audio_only)
				} else {
					// Codes 2001 and 2002 become NETWORK and every other code UNAVAILABLE; for
					// example, 2002 leads to the network error page.
					val pageResult = if (code == 2001 || code == 2002) ErrorKind.NETWORK else ErrorKind.UNAVAILABLE
					val handoff = controller.qualitySwitcher.handoff
					val errorMsg = error.errorCodeName
					val hasResumeRequest = controller.resumeRequest != null
					val host = handoff.host as PlayerHost
					val switcher = host.switcher

					// When abort returns true nothing more is done. Otherwise the fallback stream
					// is cleared before it loads, so a second failure cannot reload it. During
					// pending startup with a stream and resume info, the error is kept in
					// pendingError; in all other cases it is shown at once.
					if (!handoff.abort(errorMsg)) {
						val fallback = handoff.fallbackStream as StreamInfo?

						if (fallback != null) {
							handoff.fallbackStream = null
							(handoff.host as PlayerHost).load(fallback, false)
						} else if (switcher.callbacks.controller.startup.isPending() &&
							switcher.callbacks.controller.stream != null &&
							(hasResumeRequest || handoff.resumeState != null)
						) {
							handoff.pendingError = pageResult
						} else {
							host.showError(pageResult)
						}
					}
				}
			}

			else -> {}
		}
	}

	override fun onTracksChanged(tracks: Tracks) {
		when (this.kind) {
			0 -> {
				val controller = this.target as PlayerController

				val selector = controller.trackSelector
				val player = controller.player()

				val manifest: Any? = if (player != null) {
					val timeline = player.currentTimeline
					// manifest comes from the timeline window of the current item and stays null
					// when there is no player or the timeline is empty.
					if (!timeline.isEmpty) timeline.getWindow(player.currentMediaItemIndex, Timeline.Window(), 0L).manifest else null
				} else {
					null
				}
				val info = controller.stream
				val languages = info?.audioLanguages ?: emptySet()

				selector.selection.update(tracks, manifest, languages)
				// Text tracks are rebuilt before the UI and buttons refresh, so the subtitle menu
				// reads the new list.
				selector.textTracks = TrackSelector.textTracksOf(tracks)
				controller.refreshUi()
				controller.updateTrackButtons()

				val playback = controller.playback
				playback.tracksListener
					?.invoke(
						playback.engine.trackInfo(),
					)
			}

			else -> {}
		}
	}

	override fun onPlayWhenReadyChanged(z: Boolean, i: Int) {
		when (this.kind) {
			0 -> {
				val controller = this.target as PlayerController
				val controls = controller.controls
				val ended = controller.ended
				controls.setPlaying(z, ended)
				// On pause, progress updates stop, the controls strip appears if the controls were
				// hidden and nothing is seeking or ended, and auto-hide is cancelled; on play,
				// auto-hide is rescheduled.
				if (!z) {
					controller.stopProgressUpdates()
					if (controls.mode == ControlsMode.HIDDEN && !controller.seeking && !controller.ended) {
						PlayerControls2.showMode(controls, ControlsMode.STRIP)
					}
					controls.hideHandler.removeCallbacks(controls.hideTask)
				} else {
					controls.scheduleHide()
				}
				controller.updateKeepAwake()
			}

			else -> {}
		}
	}

	override fun onPlaybackStateChanged(i: Int) {
		when (this.kind) {
			0 -> {
				val controller = this.target as PlayerController
				val controls = controller.controls
				val switcher = controller.qualitySwitcher

				when (i) {
					2 -> {
						val handoff = switcher.handoff
						// State 2 defers a handoff still in PreparingPhase while the foreground
						// buffers.
						if (handoff.phase is PreparingPhase) {
							handoff.defer("foreground is buffering")
						}
						controls.showBuffering()
					}

					3 -> {
						// State 3 leaves loading visible while a candidate exists during startup,
						// because completion in onEvents hides it then.
						if (switcher.handoff.candidate == null || !controller.startup.isPending()) {
							PlayerController.hideLoading(controller)
						}
					}

					4 -> {
						val handoff = switcher.handoff
						// When abort returns true the end is ignored; otherwise playback is marked
						// ended.
						if (!handoff.abort("candidate ended before a frame")) {
							controller.savePosition()
							controller.setSpinnerVisible(false)
							controller.resumePending = false
							controls.showEnded()
							val upNext = controls.upNext
							controller.ended = true

							// Finishes at once if autoplay is blocked or the countdown deadline
							// has passed. Otherwise it arms up next and moves focus to its button
							// only when no overlay is open.
							if (controls.autoplayBlocked || SystemClock.uptimeMillis() >= (upNext.countdown as Countdown).deadline) {
								controller.finish()
							} else {
								upNext.armed = true
								controller.showUpNext()

								if (!controller.overlays.hasOpenOverlay()) {
									controls.upNextButton.requestFocus()
								}
							}
						}
					}
				}
			}

			else -> {}
		}
	}
}

/** The name PlaybackController uses for this class. */
typealias PlayerEventListener = PlayerListener
