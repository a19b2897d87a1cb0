/*
 * Drives a single video player screen: it opens a video from the current queue, resolves and
 * starts its stream, keeps the on-screen controls, progress text and mini status in step with the
 * player, and tears everything down on close. Control enters through openVideo, playAt,
 * handleCommand, retry and close, and the stream resolved there is handed to startStream, which
 * applies it through applyStream, applyAudioOnly and applyTrackSelection. Player callbacks come
 * back through handleReady, onPlaybackEnded and showFailure, and these decide between resuming,
 * advancing, looping or stopping. Shared mutable state such as currentStream, ended, failed,
 * advancePending, resumePoint and the sleep timer pair is read and reset by nearly every method,
 * so the order of resets inside openVideo and close matters. Every method reads player through
 * playerHandle and does nothing when no handle is attached.
 */
package dev.prilaria.tv.player

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.Window
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import androidx.media3.common.Tracks
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession

import com.dortevo.youtubeapi.service.YouTubeSignInService
import com.dortevo.youtubeapi.service.data.YouTubeMediaItemFormatInfo

import media.SessionHandle
import dev.prilaria.tv.BoundAction
import dev.prilaria.tv.LambdaDispatcher
import dev.prilaria.tv.R
import dev.prilaria.tv.Relay
import dev.prilaria.tv.RequestFactory
import dev.prilaria.tv.ActionDispatchLambda as ResolveCallback
import dev.prilaria.tv.account.Delivery
import dev.prilaria.tv.browse.Canceller as CancelAction
import dev.prilaria.tv.browse.DetachAction
import dev.prilaria.tv.browse.Durations
import dev.prilaria.tv.browse.SeekController
import dev.prilaria.tv.browse.VideoActions
import dev.prilaria.tv.browse.removeFromPlaylist
import dev.prilaria.tv.content.AudioOnlyFormat
import dev.prilaria.tv.content.Cancelable
import dev.prilaria.tv.content.Cancellable
import dev.prilaria.tv.content.LoadFailure
import dev.prilaria.tv.content.PendingRequest
import dev.prilaria.tv.content.PlaybackDetails
import dev.prilaria.tv.content.RequestOrigin
import dev.prilaria.tv.content.RequestState
import dev.prilaria.tv.content.RequestWaiter
import dev.prilaria.tv.content.ResolveStats
import dev.prilaria.tv.content.ResumePoint as ResumePosition
import dev.prilaria.tv.content.RetryPolicy
import dev.prilaria.tv.content.Stream
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.content.youtube.DetailsHandler
import dev.prilaria.tv.content.youtube.LogHandler
import dev.prilaria.tv.content.youtube.StartupTimer
import dev.prilaria.tv.content.youtube.WatchTimeReport
import dev.prilaria.tv.content.youtube.YouTubeContentRepository as YouTubeBackend
import dev.prilaria.tv.content.youtube.loadDetails
import dev.prilaria.tv.content.youtube.requestKey
import dev.prilaria.tv.content.youtube.segmentClient
import app.dispatch.request
import dev.prilaria.tv.settings.FrameRateSwitching
import dev.prilaria.tv.settings.PlaybackDefaults
import dev.prilaria.tv.settings.PlaybackSpeed
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.ui.Motion
import display.DisplayModeMatcher
import formats.AudioFormats
import shared.ConsumerAdapter
import shared.Diagnostics
import shared.HistoryWrite
import shared.PostedTask
import shared.SlotHolder
import shared.TaskRunnable
import sheets.MenuSheets
import state.PairHolder
import state.WatchState
import util.LoudnessNormalizer
import util.Thumbnails
import render.RendererOptions

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.pow
import kotlin.math.roundToInt

/** Seconds of [video] watched, as saveProgress stores them; 0 when none are stored. */
internal fun WatchState.progressOf(video: Video): Int = positions[video.id]?.toInt() ?: 0

/** Duration the player reports while it does not know the length yet. */
private const val TIME_UNSET = -9223372036854775807L

/**
 * Owns the collaborators for one player screen and the playback state they share; each
 * collaborator gets its own ControllerCallbacks or OverlayCallbacks wrapper around this instance,
 * so they all act on the same fields.
 */
class PlaybackController(
    val playerLayer: PlayerLayer,
    val backend: YouTubeBackend,
    val progress: WatchState,
    val defaults: () -> PlaybackDefaults,
    val overlays: OverlayHost,
    val onClosed: (Boolean) -> Unit,
    val onMinimized: () -> Unit,
    val onSignIn: () -> Unit,
    val actions: VideoActions,
    val onProgressSaved: ((Video, Long, Long, String?) -> Unit)?,
    val diagnostics: Diagnostics,
    onWatchedChanged: (Boolean) -> Unit,
) {
    val context: Context = playerLayer.context
    /**
     * Bound to the main looper, so the startup timeout, sleep task and hide task posted here run
     * on the UI thread together with view updates.
     */
    val handler = Handler(Looper.getMainLooper())
    val infoPanels = InfoPanels(backend, actions, overlays, BoundAction(this, 3))
    val displayModes = DisplayModeMatcher(playerLayer)
    /**
     * Keeps the videos left marked at close time, keyed by account, and reports through
     * onWatchedChanged whether that list is non-empty.
     */
    val watchedHistory = SlotHolder(onWatchedChanged)
    val tracks = TrackSelection(context)
    /**
     * first holds the SleepMode and second the elapsedRealtime deadline in milliseconds, or null
     * when no timed deadline is set; every path that turns the timer off clears both.
     */
    val sleepTimer = PairHolder(11, false).apply { first = SleepMode.OFF }
    val sleepTask = TaskRunnable(26, this)
    val controls = PlayerControls(
        playerLayer,
        handler,
        backend.thumbnails,
        ControllerCallbacks(this),
        ControllerCallbacks(this),
    )
    val seekController = SeekController(context, handler, controls, HoldTimer(0), ControllerCallbacks(this))
    val segments = SegmentsController(context, handler, backend, controls, ControllerCallbacks(this))
    val preloader = Preloader(handler, tracks, ControllerCallbacks(this))
    val panels = PanelHost(
        context,
        handler,
        backend,
        progress,
        overlays,
        controls,
        tracks,
        segments,
        seekController,
        infoPanels,
        PlayerSelections(this),
    )
    /**
     * All key presses from the player layer are routed through this router once init has run.
     */
    val keyRouter = KeyRouter(overlays, controls, seekController, segments, panels, ControllerCallbacks(this))

    /**
     * Holds the media session registration; close unregisters and releases it and then clears this
     * field.
     */
    var mediaSession: SessionHandle? = null
    var session: PlaybackSession? = null
    /**
     * Must be assigned before any method reads choices, which includes refreshControls, updateHud,
     * openVideo and createPlayer.
     */
    lateinit var choices: PlaybackChoices
    /**
     * Remembers the loudness of the video it was last applied to so applyStream can keep a
     * measured value across stream switches of the same video.
     */
    var loudness = LoudnessNormalizer(false)
    var currentStream: Stream? = null
    /**
     * A second stream candidate, preferred over currentStream by exitAudioOnly and tried first by
     * audioOnlyCandidate.
     */
    var pendingStream: Stream? = null
    var audioOnly: AudioOnlyFormat? = null
    var loopAllowed: Boolean = false
    var failed: Boolean = false
    /**
     * Set only for network failures, to RetryPolicy.DEFAULT.value; cleared together with failed.
     */
    var failureCode: Int? = null
    var active: Boolean = true
    @JvmField
    var ended: Boolean = false
    /**
     * True while the queue has run out and the playlist is still loading or has failed to load
     * more entries; retry then reloads the playlist instead of the video.
     */
    var advancePending: Boolean = false
    /**
     * Passed from openVideo and cleared once the player is ready, so retry and snapshot know
     * whether the pending start ignores saved progress.
     */
    var startFromBeginning: Boolean = false
    /**
     * Video id and millisecond position to resume at; only meaningful while its id matches the
     * current video, and cleared on ready and on playAt.
     */
    var resumePoint: Pair<String, Long>? = null
    /**
     * Details fetched ahead of time; handleReady uses them only when their video id matches the
     * current one and always clears the field.
     */
    var preloadedDetails: PlaybackDetails? = null
    /**
     * Read by saveProgress, showFailure and removeWatchedFromPlaylist to tell whether the current
     * video got far enough to count.
     */
    var hasMedia: Boolean = false
    /**
     * When set, retry closes the player and starts sign-in instead of reloading.
     */
    var signInRequired: Boolean = false
    /**
     * The cancellable stream resolution started by openVideo; cancelLoad cancels it and drops
     * preloaded items.
     */
    var pendingLoad: Cancellable? = null
    /**
     * Id of the video for which the user dismissed autoplay; shouldAutoAdvance and updateUpNext
     * stop counting down while the current video still has this id.
     */
    var autoplayCancelledFor: String? = null
    var bufferConfig = BufferConfig(50000, 0, 1000, 2000)
    var frameRateSwitching = FrameRateSwitching.SEAMLESS
    var detailsRequest: CancelAction? = null
    var extraRequest: CancelAction? = null
    var resolveStats: ResolveStats? = null
    var lastProgressSave: Long = 0L
    var pendingVideoId: String? = null
    /**
     * A prepared player handle with its scheduled task; releasePendingPlayer removes the task
     * before releasing the handle.
     */
    var currentPrefetch: Pair<PlayerHandle, Runnable>? = null
    var onStateChanged: (() -> Unit)? = null
    var onPlayingChanged: ((Boolean) -> Unit)? = null
    var playerHandle: PlayerHandle? = null

    /**
     * startedAt of -1 is the value finishStartupTiming restores after each measurement; openVideo
     * sets the real start time.
     */
    val startupTimer = StartupTimer().apply { startedAt = -1L }
    val hideTask = ControllerTask(this, 1)
    val startupTimeout = ControllerTask(this, 0)

    /**
     * Installs key routing right after the router exists, before playerListener is built.
     */
    init {
        playerLayer.keys = keyRouter::onKey
    }

    val playerListener = PlayerEventListener(0, this)

    @get:JvmName("currentPlayer")
    val player: ExoPlayer?
        get() = playerHandle?.player

    /**
     * Watched history for the signed-in account, or for no account when nobody is signed in.
     */
    val history: ArrayList<Video>
        get() {
            val account = backend.accounts.current()
            val accountId = account?.id
            return watchedHistory.itemsFor(accountId)
        }

    val currentQueue: PlayQueue?
        get() = session?.queue

    /**
     * Controls can be shown only with an attached player in full-size mode.
     */
    val canShowControls: Boolean
        get() = hasPlayer && !controls.isMini

    val hasPlayer: Boolean
        get() = player != null

    /**
     * Looping needs both the permission flag and an on-demand stream; live streams and a missing
     * stream both disable it.
     */
    val isLoopEnabled: Boolean
        get() {
            if (loopAllowed) {
                val stream = currentStream
                if (stream != null && !stream.isLive) {
                    return true
                }
            }
            return false
        }

    /**
     * Runs when the player becomes ready; whether startup was being measured is captured first
     * because finishStartupTiming resets the timer, and only a measured start loads details and
     * more playlist entries, so a later ready event after buffering does not repeat them.
     */
    fun handleReady() {
        val measuring = startupTimer.isMeasuring()
        finishStartupTiming(true)
        startFromBeginning = false
        resumePoint = null
        val controls = controls
        controls.refreshTransport()
        // The seek bar may take focus only in full mode and only when seeking is possible.
        if (controls.mode == ControlsMode.FULL) {
            controls.seekBar.isFocusable = seekController.canSeek()
        }
        if (measuring) {
            val session = session
            if (session != null) {
                val queue = session.queue
                val playlist = queue.playlist
                if (playlist != null) {
                    queue.sync()
                    // Fetch more entries shortly before the loaded part of the playlist runs out.
                    if (queue.index >= queue.items().size - 3) {
                        playlist.loadMore()
                    }
                }
                queue.sync()
                val current = queue.current
                // Related videos are loaded only for a single video without a playlist whose
                // session was not given related items up front.
                val loadRelated = (if (playlist == null) QueueKind.SINGLE else QueueKind.PLAYLIST) == QueueKind.SINGLE &&
                    !session.relatedSupplied
                // Live videos without the related-video load skip details entirely.
                if (!current.isLive || loadRelated) {
                    val preloaded = preloadedDetails
                    preloadedDetails = null
                    val segments = segments
                    val onDetails = DetailsHandler(this, current, loadRelated, session)
                    val videoId = current.id
                    segments.detailsRequest?.cancel()
                    // Preloaded details for the same id are used directly; otherwise the previous
                    // details request is cancelled first so only one response reaches onDetails.
                    if (preloaded?.video?.id == videoId) {
                        onDetails.invoke(preloaded)
                    } else {
                        segments.detailsRequest =
                            segments.backend.loadDetails(videoId, ResultCallback(1, segments, onDetails))
                    }
                }
            }
        }
        controls.touch()
    }

    /**
     * Leaves audio-only listening by restarting the same video on pendingStream or currentStream
     * at the point reached; returns false when not in audio-only mode, with no session, no stream,
     * or no player while playback is still going.
     */
    fun exitAudioOnly(): Boolean {
        val seek = seekController
        if (audioOnly != null) {
            val session = session
            if (session != null) {
                val stream = pendingStream ?: currentStream ?: return false
                val wasEnded = ended
                var position = 0L
                // An ended video restarts from 0; otherwise a negative reading from player.currentPosition
                // also falls back to 0.
                if (!wasEnded) {
                    val player = player ?: return false
                    val current = player.currentPosition
                    if (current >= 0L) {
                        position = current
                    }
                }
                session.audioOnlyRequested = false
                if (wasEnded) {
                    ended = false
                    controls.setPlayState(player?.playWhenReady, false)
                }
                // Seek state is reset before startStream so stale scrub or hold state does not
                // carry into the new media item.
                seek.reset()
                seek.clearScrub()
                val queue = session.queue
                queue.sync()
                startStream(queue.current, stream, position)
                return true
            }
        }
        return false
    }

    /**
     * Refreshes the time text, chapter label, seek bar fill and live-edge button from the player;
     * it returns early without a player, queue or current video.
     */
    fun updateProgress() {
        val segments = segments
        val seek = seekController
        val player = player ?: return
        val queue = currentQueue ?: return
        queue.sync()
        val video = queue.current ?: return
        val stream = currentStream
        val reported = player.duration
        // TIME_UNSET and non-positive values both mean the length is unknown, which leaves the
        // seek bar fill untouched and makes the time text fall back to the video's known seconds.
        val duration: Long? = if (reported == TIME_UNSET || reported <= 0L) null else reported
        // An active scrub position wins over the player's reading so the text follows the user
        // while seeking.
        val position = seek.scrub.position ?: player.currentPosition
        val live = stream?.isLive ?: video.isLive
        val seekable = seek.canSeek()
        val liveEdge = if (live) seek.liveEdge(player, seekable) else null
        val controls = controls
        val played = player.currentPosition
        val buffered = player.bufferedPosition
        val knownSeconds = video.durationSeconds
        // The bar is hidden only for a live stream without DVR; it stays in the layout as
        // INVISIBLE so the controls do not shift.
        val showBar = !(stream != null && stream.isLive && !stream.hasDvr)
        val liveText = if (live) seek.liveLabel(position, liveEdge) else null
        // The jump-to-live button appears once playback is 2000 ms or more behind the live edge,
        // for example edge 62000 and reading 59500 gives 2500.
        val behindLive = liveEdge != null && liveEdge - player.currentPosition >= 2000L
        val chapter = if (live) null else segments.chapterAt(position)
        val liveButton = controls.liveEdgeButton
        val focusScope = controls.focusScope
        val chapterLabel = controls.chapterLabel
        val timeLabel = controls.timeLabel
        val seekBar = controls.seekBar
        val seekFocusable = controls.mode == ControlsMode.FULL && seekable
        // Focus is moved off the seek bar before it becomes unfocusable, so focus is never left on
        // a view that cannot hold it.
        if (!seekFocusable && seekBar.isFocused) {
            focusScope.focusTarget()?.requestFocus()
        }
        seekBar.isFocusable = seekFocusable
        val showLiveButton = controls.mode == ControlsMode.FULL && behindLive
        // When the live button disappears while focused, focus goes to the seek bar if it can take
        // it, otherwise to the focus scope's target.
        if (!showLiveButton && liveButton.isFocused && (!seekBar.isFocusable || !seekBar.requestFocus())) {
            focusScope.focusTarget()?.requestFocus()
        }
        liveButton.visibility = if (showLiveButton) View.VISIBLE else View.GONE
        if (live) {
            // Text is written only when it changed, avoiding needless relayout on every tick.
            if (timeLabel.text != (liveText ?: "")) {
                timeLabel.text = liveText
            }
            timeLabel.visibility = if (liveText == null) View.GONE else View.VISIBLE
        } else {
            timeLabel.visibility = View.VISIBLE
            // For example a reported 125400 ms shows 125 seconds; with no duration the video's
            // durationSeconds, or 0, is used.
            val totalSeconds = if (duration != null) (duration / 1000).toInt() else knownSeconds ?: 0
            val text = controls.context.getString(
                R.string.card_progress,
                Durations.format((position / 1000).toInt()),
                Durations.format(totalSeconds),
            )
            if (timeLabel.text != text) {
                timeLabel.text = text
            }
        }
        seekBar.visibility = if (showBar) View.VISIBLE else View.INVISIBLE
        if (chapterLabel.text != (chapter ?: "")) {
            chapterLabel.text = chapter
        }
        chapterLabel.visibility = if (chapter == null) View.GONE else View.VISIBLE
        if (duration != null) {
            // Fractions are played and buffered over the reported duration, for example 30000 of
            // 120000 ms gives 0.25.
            seekBar.setPlayed(played.toFloat() / duration)
            seekBar.setBuffered(buffered.toFloat() / duration)
        }
        segments.refresh()
        updateHud()
    }

    /**
     * Shows the up-next card with a countdown during the last ten seconds of wall-clock time
     * before autoplay; any unmet condition hides it.
     */
    fun updateUpNext() {
        val controls = controls
        val player = player
        val queue = currentQueue
        var seconds: Int? = null
        val next = queue?.nextItem()
        val card = controls.upNext
        // The card is suppressed in mini mode, with full controls or an overlay open, after the
        // end, or without a next item.
        if (!controls.isMini && player != null && queue != null && next != null &&
            controls.mode != ControlsMode.FULL && !overlays.isOpen() && !ended
        ) {
            val seek = seekController
            // It also waits while scrubbing, while a skip prompt is shown, and until the seek hold
            // time has passed.
            if (seek.scrub.position == null && segments.skipPrompt == null &&
                SystemClock.uptimeMillis() >= seek.hold.until
            ) {
                val advance = shouldAutoAdvance(queue)
                val stream = currentStream
                val onDemand = stream != null && !stream.isLive
                val playing = player.isPlaying
                val cancelled = autoplayCancelledFor
                queue.sync()
                val dismissed = cancelled == queue.current.id
                val reported = player.duration
                val duration = if (reported == TIME_UNSET) 0L else reported
                val position = player.currentPosition
                val speed = player.playbackParameters.speed
                // Only on-demand videos at least 30000 ms long that are playing and whose autoplay
                // was not dismissed get a countdown.
                if (advance && onDemand && playing && !dismissed && duration >= 30000L) {
                    val remaining = duration - position
                    // Remaining time is divided by playback speed, floored at 0.1, to get
                    // wall-clock time; for example 6000 ms left at speed 1.5 gives 4000, which
                    // becomes 4 seconds, while anything above 10000 shows nothing.
                    val wallClock = remaining.coerceAtLeast(0L) / speed.coerceAtLeast(0.1f)
                    if (!(wallClock > 10000.0f)) {
                        seconds = ceil(wallClock / 1000.0f).toInt().coerceAtLeast(1)
                    }
                }
            }
        }
        if (seconds != null && next != null) {
            val titled = backend.titles.resolve(next)
            val root = card.root
            val videoId = titled.id
            // Title, thumbnail and fade-in run only when the card changes to a different video, so
            // the countdown refresh does not restart the animation.
            if (card.videoId != videoId) {
                card.videoId = videoId
                card.title.text = titled.title
                Thumbnails.load(card.thumbnails, titled, card.thumbnail)
                root.animate().cancel()
                root.visibility = View.VISIBLE
                root.animate().cancel()
                root.alpha = 0.0f
                root.animate().alpha(1.0f).setDuration(220L).setInterpolator(Motion.standard).start()
            }
            card.label.text = root.context.getString(R.string.player_up_next_in, seconds)
            // The countdown fraction is seconds over ten, so 4 seconds fills 0.4.
            card.countdown.setFraction(seconds.coerceIn(0, 10) / 10.0f)
            return
        }
        card.hide()
    }

    /**
     * Switches to the failure view for a player or feed failure, saving a resume point first so
     * that retry can continue where playback stopped.
     */
    fun showFailure(failure: LoadFailure, feedFailure: Boolean = false, message: String? = null) {
        val controls = controls
        val queue = currentQueue
        val current: Video? = if (queue != null) {
            queue.sync()
            queue.current
        } else {
            null
        }
        val player = player
        val resumeAt: Long? = if (player != null) {
            val position = player.currentPosition
            // A resume point is kept only for a player failure after media loaded, before the end,
            // on an on-demand stream with a positive position.
            if (!feedFailure && hasMedia && !ended) {
                val stream = currentStream
                if (stream == null || stream.isLive || position <= 0L) null else position
            } else {
                null
            }
        } else {
            null
        }
        if (current != null && resumeAt != null) {
            resumePoint = Pair(current.id, resumeAt)
            startFromBeginning = false
        }
        // Timing, loading and display mode are reset before the failure UI so no pending start
        // completes behind it.
        finishStartupTiming(false)
        cancelLoad()
        displayModes.reset()
        val segments = segments
        if (segments.skipPrompt != null) {
            segments.skipPrompt = null
            segments.hideSkipPrompt()
        }
        seekController.clearScrub()
        if (!controls.isMini) {
            overlays.dismiss()
        }
        controls.refreshTransport()
        // Sign-in is offered only when the player, not the feed, reports the sign-in failure;
        // retry reads this flag.
        signInRequired = !feedFailure && failure == LoadFailure.SIGN_IN_REQUIRED
        val title = if (current != null) backend.titles.resolve(current).title else null
        val signIn = signInRequired
        // Skipping is offered only for player failures when the queue has a next item.
        val canSkip = !feedFailure && currentQueue?.nextItem() != null
        val hint = controls.failureHint
        val videoTitle = controls.failureVideoTitle
        val action = if (signIn) R.string.sign_in else R.string.retry
        controls.retryLabel.setText(action)
        controls.retryButton.contentDescription = controls.context.getString(action)
        controls.skipButton.visibility = if (canSkip) View.VISIBLE else View.GONE
        videoTitle.text = title
        videoTitle.visibility = if (title == null || title.isBlank()) View.GONE else View.VISIBLE
        if (message != null) {
            hint.text = message
        } else {
            hint.setText(if (signIn) R.string.player_failed_sign_in_hint else R.string.player_failed_hint)
        }
        // Feed failures and player failures get different titles, each with a separate network
        // variant.
        controls.failureTitle.setText(
            when {
                feedFailure && failure == LoadFailure.NETWORK -> R.string.feed_network
                feedFailure -> R.string.feed_unavailable
                failure == LoadFailure.NETWORK -> R.string.player_failed_network
                else -> R.string.player_failed
            }
        )
        failed = true
        // Only network failures carry a code; other failures leave it null.
        failureCode = if (failure == LoadFailure.NETWORK) RetryPolicy.DEFAULT.value else null
        // Mini mode shows the failure as status text, the full layout shows the failure view.
        if (controls.isMini) {
            updateMiniStatus()
        } else {
            controls.showFailureView()
        }
        onStateChanged?.invoke()
    }

    /**
     * Rebuilds the transport, quality, subtitle and chapter buttons from the current tracks and
     * choices and re-renders an open settings panel; does nothing without a player.
     */
    fun refreshControls() {
        if (player == null) {
            return
        }
        val tracks = tracks
        val quality = tracks.selectedQuality(choices)
        val ended = ended
        val playing = player?.playWhenReady
        val fallback = tracks.fallbackTracks
        // Quality is offered in video mode when either the main or the fallback track list has
        // entries.
        val showQuality = audioOnly == null &&
            ((tracks.videoTracks.third as List<*>).isNotEmpty() ||
                (fallback != null && (fallback.third as List<*>).isNotEmpty()))
        val qualityLabel = quality?.let { tracks.qualityLabel(it.id) } ?: context.getString(R.string.quality_auto)
        // Subtitles are offered only with more than one subtitle option.
        val showSubtitles = audioOnly == null && tracks.subtitles.size > 1
        val subtitleLabel = tracks.selectedSubtitle(choices, tracks.subtitles)?.label
        val stream = currentStream
        // Chapters need more than one entry and a stream that is absent or on-demand.
        val showChapters = segments.chapters.size > 1 && (stream == null || !stream.isLive)
        val controls = controls
        val subtitlesButton = controls.subtitlesButton
        val ctx = controls.context
        controls.setPlayState(playing, ended)
        val qualityButton = controls.qualityButton
        qualityButton.visibility = if (showQuality) View.VISIBLE else View.GONE
        val qualityText = ctx.getString(R.string.player_quality_value, qualityLabel)
        controls.setButtonLabel(qualityButton, qualityText, qualityLabel)
        subtitlesButton.visibility = if (showSubtitles) View.VISIBLE else View.GONE
        val subtitlesText = subtitleLabel?.let { ctx.getString(R.string.player_subtitles_value, it) }
            ?: ctx.getString(R.string.player_subtitles)
        controls.setButtonLabel(subtitlesButton, subtitlesText, subtitleLabel)
        controls.chaptersButton.visibility = if (showChapters) View.VISIBLE else View.GONE
        updateHud()
        val settings = panels.settingsPanel
        // An open settings panel is redrawn on its current page, or on its root page when none is
        // selected.
        if (settings != null && !settings.closed) {
            val page = settings.page
            if (page == null) {
                settings.showRoot(null)
            } else {
                settings.showPage(page, false)
            }
        }
        refreshQueueButtons(true)
    }

    /**
     * Shows next and queue buttons from the queue, and in full mode moves focus to play when
     * nothing in the controls has focus.
     */
    fun refreshQueueButtons(refreshPanel: Boolean) {
        if (refreshPanel) {
            panels.trackPanel?.refresh()
        }
        val hasNext = currentQueue?.nextItem() != null
        // The queue button needs at least two items.
        val hasQueue = (currentQueue?.items()?.size ?: 0) > 1
        val visible = canShowControls
        val overlayOpen = overlays.isOpen()
        val controls = controls
        controls.nextButton.visibility = if (hasNext) View.VISIBLE else View.GONE
        controls.queueButton.visibility = if (hasQueue) View.VISIBLE else View.GONE
        if (visible && controls.mode == ControlsMode.FULL && !overlayOpen && !controls.focusScope.hasFocus() &&
            !controls.seekBar.isFocused && !controls.liveEdgeButton.isFocused
        ) {
            controls.playButton.requestFocus()
        }
        onStateChanged?.invoke()
    }

    /**
     * Builds the status line from speed, loop and sleep timer parts joined by a middle dot, and
     * hides it when there is nothing to show.
     */
    fun updateHud() {
        val parts = buildList<String> {
            val speed = choices.speed
            val ctx = context
            if (speed != 1.0f) {
                val option = PlaybackSpeed.entries.firstOrNull { it.value == choices.speed }
                // A speed that matches no PlaybackSpeed entry is shown as the raw number with a
                // multiplication sign.
                add(option?.let { ctx.getString(it.labelRes) } ?: "${choices.speed}\u00d7")
            }
            if (isLoopEnabled) {
                add(ctx.getString(R.string.player_hud_loop))
            }
            val timer = sleepTimer
            when (timer.first as SleepMode) {
                SleepMode.OFF -> Unit
                SleepMode.AFTER_VIDEO -> add(ctx.getString(R.string.player_hud_sleep_end))
                else -> {
                    val remaining = ((timer.second as Long?) ?: 0L) - SystemClock.elapsedRealtime()
                    // Minutes are rounded up and at least 1; for example 61000 ms left gives 2,
                    // and an expired deadline gives 1.
                    val minutes = ((remaining.coerceAtLeast(0L) + 59999L) / 60000L).toInt()
                    add(ctx.getString(R.string.player_hud_sleep, minutes.coerceAtLeast(1)))
                }
            }
        }
        val hud = controls.hudLabel
        if (parts.isEmpty()) {
            hud.visibility = View.GONE
            return
        }
        hud.text = parts.joinToString(" \u00b7 ")
        hud.visibility = View.VISIBLE
    }

    /**
     * Removes a finished video from the session's playlist, at most once per video id, only when
     * the signed-in account is the playlist owner, media loaded and the stream is on-demand.
     */
    fun removeWatchedFromPlaylist(videoId: String?) {
        val session = session ?: return
        val ownerId = session.watchLaterAccountId ?: return
        if (backend.accounts.current()?.id != ownerId || !hasMedia) {
            return
        }
        val stream = currentStream
        if (stream == null || stream.isLive) {
            return
        }
        val queue = session.queue
        val playlist = queue.playlist ?: return
        var target = videoId
        // Without an explicit id the current queue item is used.
        if (target == null) {
            queue.sync()
            target = queue.current.id
        }
        val id: String = target
        // Ids that are no longer in the playlist state are skipped.
        if (playlist.state.items.none { (it as Video).id == id }) {
            return
        }
        val removed = checkNotNull(session.removedVideoIds)
        // The removed set stops repeated removal requests for the same id within the session.
        if (!removed.add(id)) {
            return
        }
        actions.removeFromPlaylist(
            ownerId,
            id,
            playerLayer,
            WatchedCallback(2, session, id),
            WatchedCallback(3, playlist, id),
        )
    }

    /**
     * Starts or pauses the player; the listener is told of the requested state even when the
     * player already matches it.
     */
    fun setPlaying(play: Boolean) {
        val player = player ?: return
        onPlayingChanged?.invoke(play)
        if (player.playWhenReady == play) {
            return
        }
        if (play) {
            player.play()
        } else {
            player.pause()
        }
        val controls = controls
        // From hidden controls a play state change brings up the strip instead of touching the
        // full controls.
        if (controls.mode == ControlsMode.HIDDEN) {
            controls.showMode(ControlsMode.STRIP)
            return
        }
        controls.touch()
    }

    /**
     * Restarts the current video from the beginning; a video that ended after reaching its end is
     * saved and removed from the watched playlist first.
     */
    fun restart() {
        val player = player ?: return
        clearAdvancePending()
        val wasEnded = ended
        val seek = seekController
        if (wasEnded && seek.reachedEnd) {
            saveProgress()
            removeWatchedFromPlaylist(null)
        }
        seek.clearScrub()
        ended = false
        val controls = controls
        controls.setPlayState(this.player?.playWhenReady, false)
        val preloadQueue = preloader.queue
        // The preload queue is rewound with its preloaded position set to 0 so it matches the
        // restart.
        preloadQueue.preloaded?.position = 0L
        preloadQueue.rewind()
        val skipState = segments.skipState
        if (skipState != null) {
            // Clearing every skip flag lets segment skips act again on the replay.
            skipState.flags.fill(false)
        }
        player.seekTo(0L)
        onPlayingChanged?.invoke(true)
        player.play()
        updateMiniStatus()
        controls.touch()
    }

    /**
     * Retries after a failure: sign-in failures hand over to sign-in, a stalled queue advance
     * reloads the playlist, and otherwise the current video is reopened.
     */
    fun retry() {
        val queue = currentQueue ?: return
        if (signInRequired) {
            close(true)
            onSignIn()
            return
        }
        if (advancePending) {
            queue.playlist?.retry()
            return
        }
        val player = player ?: return
        queue.sync()
        val current = queue.current
        val error = player.playerError
        var responseCode: Int? = null
        // The cause chain is walked until the first invalid-response cause, whose HTTP status is
        // compared with 503 below.
        var cause = error?.cause
        while (cause != null) {
            if (cause is HttpDataSource.InvalidResponseCodeException) {
                responseCode = cause.responseCode
                break
            }
            cause = cause.cause
        }
        // After a 503 the retry resumes where the stream stopped.
        var resumeAt: Long? = null
        if (responseCode != null && responseCode == 503) {
            val stream = currentStream
            if (stream != null && !stream.isLive) {
                // The resume point is taken only when the player's item belongs to the current
                // video, so a reading from another item is never saved.
                if (player.currentMediaItem?.mediaId == current.id) {
                    resumeAt = player.currentPosition
                }
            }
        }
        if (resumeAt != null) {
            resumePoint = Pair(current.id, resumeAt)
        }
        player.play()
        // A resume point overrides a pending start from the beginning.
        openVideo(current, startFromBeginning && resumeAt == null)
    }

    /**
     * Records watch progress for the current video in the local progress map, in local or account
     * history, and through onProgressSaved; it does nothing unless media loaded or the video
     * ended, and only for the session's account.
     */
    fun saveProgress() {
        val player = player ?: return
        val session = session ?: return
        val accountId = session.accountId
        if (!hasMedia && !ended) {
            return
        }
        val backend = backend
        if (backend.accounts.current()?.id != accountId) {
            return
        }
        val queue = session.queue
        queue.sync()
        val current = queue.current
        val preloaded = preloader.queue.preloaded
        // A preloaded item supplies both stream and position in place of the live player values.
        val stream = if (preloaded != null) preloaded.stream else currentStream ?: return
        if (stream.isLive || player.playbackState == 1) {
            return
        }
        val knownSeconds = current.durationSeconds?.takeIf { it > 0 }
        val duration = player.duration
        // Preloaded items and unknown player durations fall back to the video's known seconds;
        // with neither, nothing is saved.
        val totalMs: Long = (if (preloaded != null || duration <= 0L) null else duration)
            ?: knownSeconds?.let { it * 1000L }
            ?: return
        // For example 125400 ms gives 125 seconds, and a position of 130000 ms is clamped to
        // 125400, so 125 watched seconds.
        var seconds = (totalMs / 1000L).coerceIn(1L, 2147483647L).toInt()
        val position = (if (preloaded != null) preloaded.position else player.currentPosition).coerceIn(0L, totalMs)
        // Without an account the saved copy carries the measured length when it differs from the
        // video's own.
        val saved = if (accountId == null && current.durationSeconds != seconds) {
            current.copy(durationSec = seconds)
        } else {
            current
        }
        val history = backend.watchHistory
        val historyAccount = backend.historyAccount.get()
        val listener = onProgressSaved
        // Local history needs history enabled and not paused; account history needs an open
        // session for that account.
        val canRecord = if (historyAccount == null) {
            history.isEnabled(null) && history.prefs.store.get("paused") != true
        } else {
            history.selectAccount(historyAccount)
            history.sessionFor(historyAccount) != null
        }
        if (canRecord) {
            // An ended video counts as fully watched.
            val watchedSeconds = if (ended) {
                seconds
            } else {
                (position / 1000L).coerceAtMost(seconds.toLong()).toInt()
            }
            lastProgressSave = SystemClock.uptimeMillis()
            val videoId = current.id
            // The progress map keeps the known length for ended videos and the watched seconds
            // otherwise.
            if (ended) {
                if (knownSeconds != null) {
                    seconds = knownSeconds
                }
            } else {
                seconds = watchedSeconds
            }
            val progress = progress
            val previous = progress.positions.put(videoId, seconds.toLong())
            // Listeners run only when the stored value changed, iterating a copy so a listener can
            // unregister itself.
            if (previous == null || previous != seconds.toLong()) {
                for (onChanged in progress.listeners.toList()) {
                    onChanged(videoId)
                }
            }
            val playback = backend.playback
            // Writes happen only when the playback backend's current account matches this session.
            if (playback.accountSource.currentId() == accountId) {
                if (accountId == null) {
                    if (YouTubeSignInService.instance().selectedAccount == null) {
                        val localHistory = playback.localHistory
                        if (localHistory.store.get("paused") != true) {
                            localHistory.executor.execute(HistoryWrite(localHistory, saved, watchedSeconds, 2))
                        }
                    }
                } else {
                    val info = playback.formatInfos[stream] as? YouTubeMediaItemFormatInfo
                    // Account reports need format info for this stream and a session start for the
                    // account; without either only the local map and listener are updated.
                    if (info != null) {
                        val sessionStart = playback.sessionClock.startOf(accountId)
                        if (sessionStart != null) {
                            val report = WatchTimeReport(info, playback, watchedSeconds, accountId, sessionStart)
                            val completable: Completable = Completable.fromAction(report).subscribeOn(Schedulers.io())
                            val errorHandler = ConsumerAdapter(23, LogHandler(22))
                            val completionHandler = ConsumerAdapter(24, LogHandler(23))
                            completable.subscribe(completionHandler, errorHandler)
                        }
                    }
                }
            }
            // The listener gets the full length as position for ended videos.
            if (hasMedia && listener != null) {
                listener(saved, if (ended) totalMs else position, totalMs, accountId)
            }
            return
        }
        // When history cannot be recorded, the listener is still told about an ended video.
        if (ended && hasMedia && listener != null) {
            listener(saved, totalMs, totalMs, accountId)
        }
    }

    /**
     * Reposts the sleep task for the timer deadline, or fires the timer at once when the deadline
     * has passed; without a deadline it only cancels the old task.
     */
    fun scheduleSleepTimer() {
        val handler = handler
        val task = sleepTask
        // Removing the old task first ensures at most one pending sleep callback.
        handler.removeCallbacks(task)
        val timer = sleepTimer
        val deadline = timer.second as Long? ?: return
        val now = SystemClock.elapsedRealtime()
        val current = timer.second as Long?
        if (current != null && now >= current) {
            timer.first = SleepMode.OFF
            timer.second = null
            onSleepTimerFired()
            return
        }
        handler.postDelayed(task, deadline - now)
    }

    /**
     * Makes the stream current and sets HDR, loudness volume, live badge and a reset track list
     * for it; called by startStream before the media item is built.
     */
    fun applyStream(stream: Stream, hdrRequested: Boolean) {
        val handle = playerHandle
        if (handle != null) {
            // HDR needs the request, an HDR stream, and either a preference for HDR or no quality
            // cap, and the handle must be capable.
            val wantsHdr = hdrRequested && stream.isHdr && (choices.preferHdr || choices.qualityCap == null)
            handle.hdrEnabled = handle.hdrCapable && wantsHdr
        }
        currentStream = stream
        val queue = currentQueue
        if (queue != null) {
            queue.sync()
            val current = queue.current
            if (current != null) {
                val videoId = current.id
                val player = player
                if (player != null) {
                    val normalizer = loudness
                    val measured = stream.loudness
                    // A different video discards the stored loudness so one video's level never
                    // applies to another.
                    if (videoId != normalizer.videoId) {
                        normalizer.videoId = videoId
                        normalizer.loudness = null
                    }
                    if (measured != null) {
                        normalizer.loudness = measured
                    }
                    var volume = 1.0f
                    if (normalizer.enabled) {
                        val level = normalizer.loudness?.decibels
                        // Only positive, non-NaN gain lowers the volume: gain 6 gives ten to the
                        // power of minus 0.3, about 0.5; otherwise volume stays at 1.
                        if (level != null && !level.isNaN() && !(level <= 0.0f)) {
                            volume = 10.0.pow(-level / 20.0).toFloat()
                        }
                    }
                    player.volume = volume
                }
            }
        }
        // Live streams never end, so an end-of-video sleep timer is switched off.
        if (stream.isLive) {
            val timer = sleepTimer
            if ((timer.first as SleepMode) == SleepMode.AFTER_VIDEO) {
                timer.first = SleepMode.OFF
                timer.second = null
            }
        }
        // Track lists are cleared so the controls wait for the new stream's tracks.
        preloader.queue.active = false
        val tracks = tracks
        tracks.videoTracks.update(Tracks.EMPTY, null, emptySet<String>())
        tracks.subtitles = emptyList()
        controls.notice.visibility = View.GONE
        controls.liveBadge.visibility = if (!stream.isLive) View.GONE else View.VISIBLE
    }

    /**
     * Switches between video and audio-only presentation; a null format returns to video.
     */
    fun applyAudioOnly(format: AudioOnlyFormat?) {
        audioOnly = format
        val enabled = format != null
        val controls = controls
        controls.videoFrame.visibility = if (enabled) View.INVISIBLE else View.VISIBLE
        // Audio art is shown only in full-size audio-only mode.
        controls.audioArt.visibility = if (!enabled || controls.isMini) View.GONE else View.VISIBLE
        if (format != null) {
            // Entering audio-only resets the display mode since no video frames need matching.
            displayModes.reset()
        }
        updateMiniStatus()
    }

    /**
     * Shows the ended state with full controls.
     */
    fun showEnded() {
        val ended = ended
        val controls = controls
        controls.setPlayState(player?.playWhenReady, ended)
        updateMiniStatus()
        controls.showMode(ControlsMode.FULL)
    }

    /**
     * Finds a stream and audio-only format to switch to, only during playback of a seekable, not
     * ended, on-demand stream while player.playbackState reads 3.
     */
    fun audioOnlyCandidate(): Pair<Stream, AudioOnlyFormat>? {
        val player = player
        val stream = currentStream
        var pending = pendingStream
        val formatHint = choices.audioCodec
        val seekable = seekController.canSeek()
        val ended = ended
        if (player != null && seekable && !ended && player.playbackState == 3 && stream != null && !stream.isLive) {
            val selected = tracks.audioTracks(player.currentTracks).firstOrNull { it.isSelected() }
            val language = selected?.language
            // The language of the selected audio track wins over the preferred language, and
            // AudioFormats.pick is told whether it came from a selected track.
            val preferred = language ?: choices.audioLanguage
            if (pending != null) {
                // The pending stream is skipped when it is the same object as the current one, so
                // only a distinct pending stream gets tried first.
                if (pending === stream) {
                    pending = null
                }
                if (pending != null) {
                    val format = AudioFormats.pick(pending.formats, preferred, language != null, formatHint)
                    val candidate = if (format != null) Pair(pending, format) else null
                    if (candidate != null) {
                        return candidate
                    }
                }
            }
            val format = AudioFormats.pick(stream.formats, preferred, language != null, formatHint)
            if (format != null) {
                return Pair(stream, format)
            }
            return null
        }
        return null
    }

    /**
     * Clears a waiting queue advance and refreshes the UI that depends on it; a no-op when none is
     * waiting.
     */
    fun clearAdvancePending() {
        if (!advancePending) {
            return
        }
        advancePending = false
        updateMiniStatus()
        controls.refreshTransport()
    }

    /**
     * Cancels stream resolution and empties the preload queue; safe to call with nothing pending.
     */
    fun cancelLoad() {
        pendingLoad?.cancel()
        pendingLoad = null
        preloader.queue.clear()
    }

    /**
     * Routes a media command to the player; while inactive or failed, only PauseCommand gets
     * through.
     */
    fun handleCommand(command: PlayerCommand) {
        val player = player ?: return
        val allowed = active
        if (!((allowed || command == PauseCommand) && (!failed || command == PauseCommand))) {
            return
        }
        when (command) {
            PlayCommand -> {
                // Play on an ended video restarts it instead of resuming.
                if (ended) {
                    restart()
                    return
                }
                setPlaying(true)
            }
            PauseCommand -> setPlaying(false)
            RestartCommand -> restart()
            StopCommand -> close(true)
            is SeekCommand -> {
                val seek = seekController
                if (seek.canSeek()) {
                    val reported = player.duration
                    // Seek targets are clamped into 0 to the reported duration, and ignored while
                    // that duration is not positive.
                    val duration: Long? = if (reported <= 0L) null else reported
                    if (duration != null) {
                        seek.seekTo(command.positionMs.coerceIn(0L, duration))
                    }
                }
            }
            NextCommand -> {
                val queue = currentQueue
                if (queue != null && queue.nextItem() != null) {
                    playAt(queue.nextIndex())
                }
            }
            PreviousCommand -> {
                val queue = currentQueue ?: return
                val current = this.player ?: return
                val position = current.currentPosition
                queue.sync()
                val index = queue.index
                val seekable = seekController.canSeek()
                // For example, with seeking at 5000 ms previous restarts; at 2000 ms on index 2 it
                // plays index 1; at 2000 ms on index 0 it restarts; at 0 on index 0 nothing
                // happens.
                val action = if (seekable && position > 3000L) {
                    PreviousAction.RESTART
                } else if (index > 0) {
                    PreviousAction.PLAY_PREVIOUS
                } else if (seekable && position > 0L) {
                    PreviousAction.RESTART
                } else {
                    PreviousAction.NONE
                }
                when (action) {
                    PreviousAction.RESTART -> restart()
                    PreviousAction.PLAY_PREVIOUS -> {
                        queue.sync()
                        playAt(queue.index - 1)
                    }
                    PreviousAction.NONE -> Unit
                }
            }
            else -> Unit
        }
    }

    /**
     * Sets the mini-player status text with priority failed, ended, paused, then audio-only;
     * full-size mode leaves it alone.
     */
    fun updateMiniStatus() {
        val failed = failed
        val ended = ended
        val pending = advancePending
        val playing = player?.playWhenReady
        val listening = audioOnly != null
        val controls = controls
        val status = controls.miniStatus
        if (!controls.isMini) {
            return
        }
        val text = when {
            failed -> R.string.player_mini_failed
            // An end with a pending advance is not shown as ended because more items are loading.
            ended && !pending -> R.string.player_mini_ended
            playing == false -> R.string.player_mini_paused
            listening -> R.string.player_listen_only
            else -> 0
        }
        if (text != 0) {
            status.setText(text)
        }
        status.visibility = if (text == 0) View.GONE else View.VISIBLE
    }

    /**
     * Decides whether the queue should move on by itself: it needs an active playing player, no
     * end-of-video sleep timer, no loop, and autoplay enabled or a marked next item.
     */
    fun shouldAutoAdvance(queue: PlayQueue): Boolean {
        if (active) {
            val player = player
            if (player != null && player.playWhenReady && (sleepTimer.first as SleepMode) != SleepMode.AFTER_VIDEO &&
                !isLoopEnabled
            ) {
                if (!choices.autoplayNext) {
                    val next = queue.nextItem()
                    if (next == null || !queue.marks.isMarked(next.id)) {
                        return false
                    }
                }
                val cancelled = autoplayCancelledFor
                queue.sync()
                // Autoplay dismissed for the current video blocks advancing.
                if (cancelled != queue.current.id) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Applies track choices to the player, skipped while a preloaded item is in use.
     */
    fun applyTrackSelection() {
        val player = player
        if (player == null || preloader.queue.preloaded != null) {
            return
        }
        val choices = choices
        val listening = audioOnly != null
        val tracks = tracks
        tracks.apply(player, choices, listening, tracks.videoTracks, tracks.subtitles)
    }

    /**
     * Clears the failure state; in full-size mode it also hides the failure view and moves focus
     * back to the root.
     */
    fun clearFailure() {
        if (failed) {
            failed = false
            failureCode = null
            val controls = controls
            val root = controls.root
            if (!controls.isMini) {
                root.isFocusable = true
                root.requestFocus()
                controls.failureView.visibility = View.GONE
                return
            }
        }
    }

    /**
     * Tears down playback: saves progress, rebuilds the watched history, cancels every request,
     * releases the session and player, and resets the UI; does nothing without a player.
     */
    fun close(notify: Boolean) {
        val player = player ?: return
        val wasMini = controls.isMini
        if (!wasMini) {
            overlays.dismiss()
        }
        // Progress is saved before any state is reset, since saveProgress reads the player, stream
        // and session.
        saveProgress()
        if (ended && seekController.reachedEnd) {
            removeWatchedFromPlaylist(null)
        }
        val timer = sleepTimer
        timer.first = SleepMode.OFF
        timer.second = null
        handler.removeCallbacks(sleepTask)
        val accountId = backend.accounts.current()?.id
        val history = watchedHistory
        // The queue only feeds history when the session belongs to the currently signed-in
        // account.
        val queue = session?.takeIf { it.accountId == accountId }?.queue
        val watched = history.second as ArrayList<Video>
        watched.clear()
        history.third = accountId
        if (queue != null) {
            val marks = queue.marks
            val items = queue.allItems()
            // Marked videos are collected in mark order when one is set, otherwise in queue order.
            if (marks.states.isNotEmpty()) {
                for (video in if (marks.order != null) marks.ordered(items) else items) {
                    if (marks.isMarked(video.id)) {
                        watched.add(video)
                    }
                }
            }
        }
        cancelLoad()
        val segments = segments
        segments.detailsRequest?.cancel()
        segments.detailsRequest = null
        detailsRequest?.cancel()
        val info = infoPanels
        info.openPanel = null
        info.detailsView?.release()
        info.detailsView = null
        info.details = null
        info.commentsLoader?.cancel()
        info.commentsLoader = null
        info.comments = null
        detailsRequest = null
        extraRequest?.cancel()
        extraRequest = null
        segments.reset()
        seekController.clearScrub()
        val panels = panels
        panels.trackPanel = null
        panels.chapterPanel = null
        panels.settingsPanel = null
        panels.infoPanel = null
        panels.overlayShown = false
        handler.removeCallbacks(hideTask)
        finishStartupTiming(false)
        seekController.reset()
        releasePendingPlayer()
        // The listener is removed before the handle is released so no player events reach this
        // controller afterwards.
        player.removeListener(playerListener)
        val registry = mediaSession
        if (registry != null) {
            val media = registry.third as MediaSession
            // Releasing the session also removes it from the static session registry.
            try {
                media.release()
            } catch (e: Exception) {
                // Failures while releasing the session are ignored.
            }
        }
        mediaSession = null
        playlistSubscription?.cancel()
        playlistSubscription = null
        brandingSubscription?.cancel()
        brandingSubscription = null
        playerHandle?.release()
        playerHandle = null
        displayModes.reset()
        currentStream = null
        pendingStream = null
        applyAudioOnly(null)
        val tracks = tracks
        tracks.videoTracks.update(Tracks.EMPTY, null, emptySet<String>())
        tracks.fallbackTracks = null
        tracks.subtitles = emptyList()
        tracks.pendingSelection = null
        session = null
        val watchedHistory = watchedHistory
        (watchedHistory.first as (Boolean) -> Unit).invoke(!(watchedHistory.second as ArrayList<*>).isEmpty())
        preloadedDetails = null
        advancePending = false
        autoplayCancelledFor = null
        pendingVideoId = null
        // onClosed receives whether the shell must come back, which a full-screen player hid.
        if (notify) {
            onClosed(!wasMini)
        }
        failed = false
        failureCode = null
        val controls = controls
        controls.handler.removeCallbacks(controls.hideRunnable)
        controls.upNext.hide()
        controls.refreshTransport()
        controls.notice.visibility = View.GONE
        controls.failureView.visibility = View.GONE
        controls.loadingView.visibility = View.INVISIBLE
        controls.mode = ControlsMode.HIDDEN
        val root = controls.root
        root.keepScreenOn = false
        root.visibility = View.GONE
        if (wasMini) {
            controls.setMiniMode(false)
        }
        if (notify) {
            onStateChanged?.invoke()
        }
    }

    /**
     * Handles reaching the end of the queue's current item: plays the next item, waits for more
     * playlist entries, shows the feed failure, or stops.
     */
    fun handleQueueEnd() {
        val queue = currentQueue ?: return
        val controls = controls
        controls.upNext.hide()
        val advance = shouldAutoAdvance(queue)
        val hasNext = queue.nextItem() != null
        if ((if (advance && hasNext) EndAction.PLAY_NEXT else EndAction.STOP) == EndAction.PLAY_NEXT) {
            playAt(queue.nextIndex())
            return
        }
        val playlist = queue.playlist
        if (advance) {
            if (choices.autoplayNext && playlist != null) {
                val state = playlist.state
                // Playlist status ordinals 4 and 5 wait for loadMore with the ended state and a
                // loading view; ordinal 6 shows the playlist failure as a feed failure.
                when (state.status.ordinal) {
                    4, 5 -> {
                        advancePending = true
                        clearFailure()
                        showEnded()
                        controls.showLoading()
                        playlist.loadMore()
                        return
                    }
                    6 -> {
                        advancePending = true
                        showFailure(checkNotNull(state.failure), true)
                        return
                    }
                }
            }
        }
        clearAdvancePending()
        showEnded()
    }

    /**
     * Ends startup timing; only a ready event with a stream and an active measurement produces a
     * timing, stored as last and recorded in diagnostics.
     */
    fun finishStartupTiming(ready: Boolean) {
        // The startup timeout and preload ready hook are cleared on every call, so neither can
        // fire after the start has settled.
        handler.removeCallbacks(startupTimeout)
        val preloadQueue = preloader.queue
        preloadQueue.onReady = null
        val timer = startupTimer
        val timing: StartupTiming? = if (ready && currentStream != null && timer.isMeasuring()) {
            val now = ElapsedClock()
            val readyAt = timer.readyAt
            // The two parts are resolve time, from start to readyAt, and buffer time, from readyAt
            // to now.
            StartupTiming(readyAt - timer.startedAt, now - readyAt).also { timer.last = it }
        } else {
            null
        }
        timer.startedAt = -1L
        if (timing == null) {
            return
        }
        val stream = currentStream
        resolveStats = if (stream != null) backend.playback.resolveStats[stream] else null
        val total = timing.resolveMs + timing.bufferMs
        diagnostics.record("PrilaRiaPlayer", "READY", total)
        val format = audioOnly
        if (format != null) {
            val codec = format.codec
        }
        val quality = (tracks.videoTracks.third as List<*>).firstOrNull() as VideoTrackOption?
    }

    /**
     * Runs when playback ends: saves progress, removes the video from the watched playlist, then
     * either applies the sleep timer, loops, or handles the queue end.
     */
    fun onPlaybackEnded() {
        saveProgress()
        removeWatchedFromPlaylist(null)
        val timer = sleepTimer
        if ((timer.first as SleepMode) != SleepMode.AFTER_VIDEO) {
            val now = SystemClock.elapsedRealtime()
            val deadline = timer.second as Long?
            if (deadline == null || now < deadline) {
                val player = player
                if (active && player != null && player.playWhenReady && isLoopEnabled) {
                    // Looping restarts in place when seekable, otherwise reopens the video from
                    // the beginning.
                    if (seekController.canSeek()) {
                        restart()
                    } else {
                        val queue = currentQueue
                        if (queue != null) {
                            queue.sync()
                            val current = queue.current
                            if (current != null) {
                                openVideo(current, true)
                            }
                        }
                    }
                } else {
                    handleQueueEnd()
                }
            } else {
                timer.first = SleepMode.OFF
                timer.second = null
                onSleepTimerFired()
            }
        } else {
            timer.first = SleepMode.OFF
            timer.second = null
            onSleepTimerFired()
        }
        // After the end, focus goes to play when the controls are visible and nothing covers them.
        if (ended && canShowControls && !failed && !overlays.isOpen()) {
            controls.playButton.requestFocus()
        }
    }

    /**
     * Cancels and releases a prepared player, clearing the field before the release.
     */
    fun releasePendingPlayer() {
        val pending = currentPrefetch ?: return
        val handle = pending.first
        val task = pending.second
        currentPrefetch = null
        handler.removeCallbacks(task)
        handle.release()
    }

    /**
     * Loads a video into the attached player: resets panels, seek, segments, track and failure
     * state, starts segment and stream requests, and arms a 30000 ms startup timeout.
     */
    fun openVideo(video: Video, fromBeginning: Boolean) {
        val backend = backend
        val titles = backend.titles
        val player = player ?: return
        val panels = panels
        val infoCard = panels.infoPanel
        if (infoCard != null) {
            infoCard.content.reset()
        }
        val settings = panels.settingsPanel
        if (settings != null) {
            settings.sheet.dismiss()
        }
        if (panels.overlayShown) {
            panels.overlayShown = false
            panels.overlays.dismiss()
        }
        finishStartupTiming(false)
        val seek = seekController
        seek.reset()
        val controls = controls
        val upNext = controls.upNext
        val seekBar = controls.seekBar
        val surface = controls.surfaceView
        upNext.hide()
        autoplayCancelledFor = null
        startFromBeginning = fromBeginning
        clearAdvancePending()
        clearFailure()
        cancelLoad()
        releasePendingPlayer()
        // The player is stopped before the new load so no old media plays while the new stream
        // resolves.
        player.stop()
        player.clearMediaItems()
        // Switches output back from the texture view to the surface view when the texture was in
        // use.
        if (controls.usingTexture) {
            controls.usingTexture = false
            surface.visibility = View.VISIBLE
            controls.textureView.visibility = View.INVISIBLE
            player.setVideoSurfaceHolder(surface.holder)
        }
        currentStream = null
        pendingStream = null
        applyAudioOnly(null)
        // The frame starts at 16:9 until the new video reports its own size.
        controls.videoFrame.ratio = 1.7777778f
        ended = false
        hasMedia = false
        tracks.pendingSelection = null
        controls.notice.visibility = View.GONE
        val segments = segments
        segments.reset()
        seek.clearScrub()
        val videoId = video.id
        // Segments are requested only for on-demand videos with at least one selected category.
        if (!video.isLive && segments.categories.isNotEmpty()) {
            val source = segments.backend
            val categories = segments.categories
            val callback = ResultCallback(0, segments, video)
            val playback = source.playback
            segments.segmentsRequest =
                playback.segmentClient.request(Relay(10, callback), RequestFactory(23, videoId, categories))
        }
        controls.titleView.text = titles.resolve(video).title
        val entry = titles.entry(videoId)
        if (entry != null) {
            entry.seen = true
        }
        controls.channelView.text = video.channelName
        controls.liveBadge.visibility = if (video.isLive) View.VISIBLE else View.GONE
        seekBar.setPlayed(0.0f)
        seekBar.setBuffered(0.0f)
        controls.showLoading()
        updateMiniStatus()
        refreshControls()
        controls.showMode(if (overlays.isOpen()) ControlsMode.FULL else ControlsMode.STRIP)
        val timer = startupTimer
        timer.last = null
        timer.startedAt = ElapsedClock()
        handler.postDelayed(startupTimeout, 30000L)
        val onStream = LoadCallback(this, 1)
        val onError = LoadCallback(this, 2)
        val playback = backend.playback
        val requests = playback.requests
        val client = playback.client()
        val load: Cancellable
        // Without a client the error callback is posted to run later, and the returned cancel
        // removes that posted task.
        if (client == null) {
            val task = PostedTask(21, onError, playback)
            playback.handler.post(task)
            load = CancelAction(15, playback, task)
        } else {
            playback.touch()
            val key = client.requestKey(videoId)
            val entries = requests.second as LinkedHashMap<String, PendingRequest>
            requests.prune()
            val existing = entries[key]
            // An existing request with a result counts as answered, one without a result as still
            // running.
            val state = if (existing == null) {
                RequestState.NONE
            } else if (existing.result != null) {
                RequestState.ANSWERED
            } else {
                RequestState.RUNNING
            }
            val origin = when (state) {
                RequestState.NONE -> RequestOrigin.FRESH
                RequestState.RUNNING -> RequestOrigin.INFLIGHT
                RequestState.ANSWERED -> RequestOrigin.PREFETCHED
            }
            val streamHandler = ResolveCallback(playback, client, onStream, origin, 6)
            val errorHandler = ResolveCallback(onError, playback, client, origin, 7)
            val executor = requests.executor
            // Prune runs again right before the scan so only current entries are considered.
            requests.prune()
            // Drop idle prefetches for other videos that nobody waits for.
            for (other in entries.values.toList()) {
                if (other.key != key && other.result == null && other.prefetch && other.waiters.isEmpty()) {
                    other.close()
                }
            }
            val waiter = RequestWaiter(streamHandler, errorHandler)
            val pending = entries[key]
            val result = pending?.result
            // An answered request is closed and its result delivered straight to the new waiter
            // through the executor.
            if (result != null) {
                checkNotNull(pending).close()
                executor.invoke(Delivery(waiter, errorHandler, result, 11))
                load = DetachAction(2, waiter)
            } else {
                // A running request is joined; otherwise a new one is created and registered under
                // the key.
                val request = pending ?: PendingRequest(requests, key, false).also { entries[key] = it }
                request.waiters.add(waiter)
                val partial = request.partial
                // A partial result already received is delivered to the joining waiter at once.
                if (partial != null) {
                    executor.invoke(Delivery(waiter, streamHandler, partial, 12))
                }
                // The fetch starts only for a newly created request, so a joined request is never
                // fetched twice.
                if (pending == null) {
                    playback.start(video, client, request, "play")
                }
                load = CancelAction(11, waiter, request)
            }
        }
        pendingLoad = load
    }

    /**
     * Picks a display mode whose refresh rate suits the frame rate, only in full-size mode with
     * switching set to ALWAYS, and only when the display offers at least two modes.
     */
    fun matchFrameRate(fps: Float) {
        if (controls.isMini || frameRateSwitching != FrameRateSwitching.ALWAYS) {
            return
        }
        val matcher = displayModes
        val display = matcher.layer.display ?: return
        var context: Context = matcher.layer.context
        var window: Window? = null
        // Walks the ContextWrapper chain until an Activity is found; without one there is no
        // window and nothing changes.
        while (true) {
            val current = context
            if (current !is ContextWrapper) {
                break
            }
            if (current is Activity) {
                window = current.window
                break
            }
            context = current.baseContext
        }
        if (window == null) {
            return
        }
        val supportedModes = display.supportedModes
        val modes = ArrayList<DisplayModeInfo>(supportedModes.size)
        for (mode in supportedModes) {
            modes.add(DisplayModeInfo(mode.modeId, mode.physicalWidth, mode.physicalHeight, mode.refreshRate))
        }
        if (modes.size < 2) {
            return
        }
        var original = matcher.original
        // The mode in use the first time is remembered as original and reused on later calls.
        if (original == null) {
            val mode = display.mode
            original = DisplayModeInfo(mode.modeId, mode.physicalWidth, mode.physicalHeight, mode.refreshRate)
            matcher.original = original
        }
        // Infinite, NaN and below-10 frame rates keep the original mode.
        val target: DisplayModeInfo = if (abs(fps) <= Float.MAX_VALUE && !(fps < 10.0f)) {
            // The current mode is kept when its refresh rate is already a whole multiple of the frame rate.
            val ratio = original.refreshRate / fps
            // For example 60 Hz at 30 fps gives ratio 2 and keeps the mode, while 60 Hz at 24 fps
            // gives 2.5, rounded to 3 with deviation about 0.17, so candidates are searched.
            val multiple = ratio.roundToInt()
            val deviation: Float? = if (multiple >= 1) {
                val exact = multiple.toFloat()
                (abs(ratio - exact) / exact).takeIf { it <= 0.002f }
            } else {
                null
            }
            if (deviation == null) {
                val candidateFilter = Relay(13, original)
                val score = ModeScore(fps)
                val candidates = ArrayList<Any?>()
                for (mode in modes) {
                    if (candidateFilter.invoke(mode) as Boolean) {
                        candidates.add(score.invoke(mode))
                    }
                }
                // Candidates are filtered, scored, sorted, and the first one's mode taken, falling
                // back to original when none passes.
                candidates.sortWith(ModeOrder(6, ModeKey(2)))
                val best = candidates.firstOrNull() as Pair<*, *>?
                (best?.first as DisplayModeInfo?) ?: original
            } else {
                original
            }
        } else {
            original
        }
        // Mode id 0 asks the window for no preferred mode, used whenever the target is the
        // original mode.
        var modeId = 0
        if (target.id != original.id) {
            modeId = target.id
        }
        // The window is only touched when the chosen id differs from the one last applied.
        if (modeId == matcher.appliedModeId) {
            return
        }
        matcher.appliedModeId = modeId
        val attributes = window.attributes
        attributes.preferredDisplayModeId = modeId
        window.attributes = attributes
        if (modeId == 0) {
            return
        }
        modeId.toString()
    }

    /**
     * Builds a player handle from the current buffer config, decoder choice and frame-rate
     * strategy, wired to the preloader, with this controller as its listener.
     */
    fun createPlayer(tunneling: Boolean): PlayerHandle {
        val bufferConfig = bufferConfig
        val decoderMode = choices.decoderMode
        val strategy = frameRateStrategy()
        val preloader = preloader
        val handle = PlayerHandle(context, tunneling, bufferConfig, decoderMode, strategy, preloader::preloadStatus)
        handle.listener = ResultCallback(3, this, handle)
        handle.onFormatChanged = { format -> (handle.listener as (Any?) -> Any?).invoke(format) }
        return handle
    }

    /**
     * Gives 0 in full-size mode with seamless switching and Int.MIN_VALUE otherwise.
     */
    fun frameRateStrategy(): Int {
        if (!controls.isMini && frameRateSwitching == FrameRateSwitching.SEAMLESS) {
            return 0
        }
        return Int.MIN_VALUE
    }

    /**
     * Stops playback when the sleep timer fires, clearing any queued advance and up-next card; a
     * failed player is left as is and an ended one shows its ended state.
     */
    fun onSleepTimerFired() {
        handler.removeCallbacks(sleepTask)
        clearAdvancePending()
        controls.upNext.hide()
        setPlaying(false)
        if (failed) {
            return
        }
        if (ended) {
            showEnded()
            return
        }
        saveProgress()
    }

    /**
     * Moves the queue to index and opens that video; an out-of-range index leaves everything
     * unchanged.
     */
    fun playAt(index: Int) {
        val item = currentQueue ?: return
        // A video that ended after reaching its end is remembered so it can be removed from the
        // watched playlist after the switch.
        val advanceOut = if (ended && seekController.reachedEnd) {
            item.sync()
            item.current.id
        } else {
            null
        }

        // Progress is saved unless the video ended without reaching its end.
        if (!ended || advanceOut != null) {
            saveProgress()
        }

        val items = item.items()
        if (index in items.indices) {
            item.index = index
            val video = items[index]
            item.current = video
            val marks = item.marks
            val states = marks.states
            // An existing mark for the chosen video is cleared to false; videos without a mark get
            // none.
            if (states.containsKey(video.id)) {
                states[video.id] = false
            }
            item.finished = false
            if (item.playlist != null) {
                // Playlists keep a snapshot of the items as they were when playback moved.
                item.snapshot = items
            }

            item.sync()
            val vid = item.current.id
            val fo = infoPanels
            val popup = fo.overlays
            val open = fo.openPanel
            // An info panel for another video is dismissed when still showing.
            if (open != null && open.second != vid && popup.isShowing(open.first as View)) {
                popup.dismiss()
            }
            if (advanceOut != null) {
                removeWatchedFromPlaylist(advanceOut)
            }

            val timer = sleepTimer
            // Choosing a new video switches off an end-of-video sleep timer.
            if ((timer.first as SleepMode) == SleepMode.AFTER_VIDEO) {
                timer.first = SleepMode.OFF
                timer.second = null
            }

            resumePoint = null
            val playerInstance = player
            playerInstance?.play()

            item.sync()
            openVideo(item.current, false)
        }
    }

    /**
     * Summarises playback for outside callers; without a player or queue the EMPTY snapshot is
     * returned.
     */
    fun snapshot(): PlaybackSnapshot {
        val player = player ?: return PlaybackSnapshot.EMPTY
        val queue = currentQueue ?: return PlaybackSnapshot.EMPTY
        queue.sync()
        val current = queue.current
        val stream = currentStream
        val live = stream?.isLive ?: current.isLive
        val loaded = currentStream != null && player.currentMediaItem?.mediaId == current.id
        // Phases are checked in order: failed, ended, playing, buffering, paused; buffering means
        // player.playWhenReady with the item not loaded or player.playbackState reading 2.
        val phase = when {
            failed -> PlaybackPhase.IDLE
            ended -> PlaybackPhase.ENDED
            player.isPlaying -> PlaybackPhase.PLAYING
            player.playWhenReady && (!loaded || player.playbackState == 2) -> PlaybackPhase.BUFFERING
            else -> PlaybackPhase.PAUSED
        }
        var position = 0L
        // Live videos report duration 0 and position 0.
        val duration: Long = if (live) {
            0L
        } else {
            val reported = player.duration
            val exact: Long? = if (!loaded || reported <= 0L) null else reported
            exact ?: ((current.durationSeconds ?: 0) * 1000L)
        }
        if (!live) {
            if (loaded) {
                position = player.currentPosition.coerceIn(0L, duration)
            } else {
                val watched = progress.progressOf(current)
                val knownSeconds = current.durationSeconds
                val fromStart = startFromBeginning
                val resumeAt = resumePoint?.second
                if (!fromStart) {
                    // Before the item loads, a resume point is clamped to the known length, for
                    // example 900000 ms for a 600-second video gives 600000; without one the saved
                    // watch progress is used, and starting from the beginning keeps 0.
                    position = if (resumeAt != null) {
                        val limit = knownSeconds?.takeIf { it > 0 }?.let { it * 1000L } ?: Long.MAX_VALUE
                        resumeAt.coerceIn(0L, limit)
                    } else {
                        ResumePosition.startSeconds(watched, knownSeconds) * 1000L
                    }
                }
            }
        }
        val seekable = !live && seekController.canSeek()
        queue.sync()
        val hasPrevious = queue.index > 0
        val hasNext = queue.nextItem() != null
        return PlaybackSnapshot(current.id, phase, position, duration, seekable, hasPrevious, hasNext)
    }

    /**
     * Applies a resolved stream and starts it: live streams load with M and no start position,
     * others with v0 at positionMs, then tracks are applied and the controls refreshed.
     */
    fun startStream(
        video: Video,
        stream: Stream,
        positionMs: Long,
        hdrRequested: Boolean = false,
        format: AudioOnlyFormat? = null,
    ) {
        val player = player ?: return
        if (startupTimer.isMeasuring()) startupTimer.readyAt = ElapsedClock()
        // Stream and audio-only state are applied before the media item is built, since building
        // reads choices and the format.
        applyStream(stream, hdrRequested)
        applyAudioOnly(format)
        val title = backend.titles.resolve(video).title
        val item = tracks.mediaItem(video, stream, title, choices, audioOnly = format)
        if (stream.isLive) {
            player.setMediaItem(item)
        } else {
            player.setMediaItem(item, positionMs)
        }
        applyTrackSelection()
        player.prepare()
        refreshControls()
    }

    /*
     * The names MainActivity, PlayerListener and the other player classes call, each on the member
     * above that does the work.
     */
    val qualitySwitcher: QualitySwitcher
        get() = preloader.eventRelay
    val eventRelay: QualitySwitcher
        get() = preloader.eventRelay
    val trackState: TrackSelection
        get() = tracks
    val keys: KeyRouter
        get() = keyRouter

    val trackSelector: TrackSelection
        get() = tracks
    /** ContentChangeAction's and PlayerHost's name for the play session. */
    val queue: PlaybackSession?
        get() = session
    /** QualitySwitcher's `autoQuality.isEnabled()`: the automatic upgrade choice. */
    val autoQuality: PlaybackChoices
        get() = choices
    /** A resume point still waits for the player; the candidate's end drops it. */
    var resumePending: Boolean
        get() = resumePoint != null
        set(value) {
            if (!value) resumePoint = null
        }
    val repository: YouTubeBackend
        get() = backend
    val clock: StartupTimer
        get() = startupTimer
    val prefetcher: Preloader
        get() = preloader

    /** The resolved stream; null while it is still being resolved. */
    var currentVideo: Stream?
        get() = currentStream
        set(value) {
            currentStream = value
        }
    var loadCanceler: Cancellable?
        get() = pendingLoad
        set(value) {
            pendingLoad = value
        }

    /** uptimeMillis of the last periodic progress save. */
    var lastTickTime: Long
        get() = lastProgressSave
        set(value) {
            lastProgressSave = value
        }

    fun getPlayer(): ExoPlayer? = player

    fun player(): ExoPlayer? = player

    fun getCurrentQueueItem(): PlayQueue? = currentQueue

    fun hasPlayer(): Boolean = hasPlayer

    fun clearAdvance() = clearAdvancePending()

    fun updateTrackButtons() = refreshControls()

    fun transport(command: PlayerCommand) = handleCommand(command)

    fun stop(notify: Boolean) = close(notify)

    fun load(video: Video, fromBeginning: Boolean) = openVideo(video, fromBeginning)

    fun buildEngine(tunneling: Boolean): PlayerHandle = createPlayer(tunneling)

    fun playbackSnapshot(): PlaybackSnapshot = snapshot()

    fun savePosition() = saveProgress()

    fun exoPlayer() = player

    fun isActive(): Boolean = hasPlayer

    fun isExpanded(): Boolean = hasPlayer && !controls.isMini

    /** The 500 ms tick's and a chapter seek's refresh: time text, seek bar and chapter follow the player. */
    fun updateControls() = updateProgress()

    val progressListener: ProgressListener? = ProgressListener(this)

    fun updateUpNextCountdown() = updateUpNext()

    fun loadVideo(video: Video, stream: Stream, positionMs: Long, hdrRequested: Boolean = false, format: AudioOnlyFormat? = null) =
        startStream(video, stream, positionMs, hdrRequested, format)

    val services: YouTubeBackend
        get() = backend
    val layer: PlayerLayer
        get() = playerLayer
    val listener: PlayerEventListener
        get() = playerListener
    val seek: SeekController
        get() = seekController
    val skips: SegmentsController
        get() = segments

    /** The 500 ms tick (progress, controls, prefetch, up next); it runs while started. */
    val progressTick: Runnable
        get() = hideTask
    var started: Boolean
        get() = active
        set(value) {
            active = value
        }
    var engine: PlayerHandle?
        get() = playerHandle
        set(value) {
            playerHandle = value
        }
    var resumeAt: Pair<String, Long>?
        get() = resumePoint
        set(value) {
            resumePoint = value
        }
    var origin: PlaybackDetails?
        get() = preloadedDetails
        set(value) {
            preloadedDetails = value
        }
    var onPlaybackChanged: (() -> Unit)?
        get() = onStateChanged
        set(value) {
            onStateChanged = value
        }
    var onPlayWhenReadyRequested: ((Boolean) -> Unit)?
        get() = onPlayingChanged
        set(value) {
            onPlayingChanged = value
        }
    val minimized: Boolean
        get() = controls.isMini

    fun pauseUi() = setPlaying(false)

    /** MainActivity's name for restart, used by play/pause after the video has ended. */
    fun replay() = restart()

    /*
     * The root dispatchers' names (ActionDispatcher): the snapshot, the navigation buttons, the display
     * mode for a frame rate, the queue, the minimise callback and the controls toggle.
     */
    fun getPlaybackState(): PlaybackSnapshot = snapshot()

    fun updateNavButtons(refreshPanel: Boolean) = refreshQueueButtons(refreshPanel)

    fun matchDisplayRefresh(fps: Float) = matchFrameRate(fps)

    val currentQueueItem: PlayQueue?
        @JvmName("currentQueueItemValue") get() = currentQueue
    val onClose: () -> Unit
        get() = onMinimized

    fun toggleControls() = if (controls.mode == ControlsMode.HIDDEN) controls.showMode(ControlsMode.FULL) else controls.hide()

    /** ControlsOverlay's buttons: each runs OverlayClickListener's branch for that button. */
    fun togglePlayPause(fromUser: Boolean) = OverlayClickListener(controls, 10).onClick(controls.playButton)

    fun playNext() = handleCommand(NextCommand)

    fun openQualityMenu() = OverlayClickListener(controls, 1).onClick(controls.qualityButton)

    fun openPlaybackSettings() = OverlayClickListener(controls, 2).onClick(controls.settingsButton)

    fun openSubtitleMenu() = OverlayClickListener(controls, 3).onClick(controls.subtitlesButton)

    fun openChapterList() = OverlayClickListener(controls, 4).onClick(controls.chaptersButton)

    fun openQueueList() = OverlayClickListener(controls, 5).onClick(controls.queueButton)

    fun openMoreMenu() = OverlayClickListener(controls, 6).onClick(controls.moreButton)

    fun jumpToLive() = OverlayClickListener(controls, 7).onClick(controls.liveEdgeButton)

    /** MainActivity's name for the panels, which hold the live chat. */
    val extras: PanelHost
        get() = panels

    val controlsManager: PlayerControls
        get() = controls
    val wrappedPlayer: ExoPlayer
        get() = checkNotNull(player)

    /** OverlayClickListener's names for panels, close(true), restart, loopAllowed and audioOnlyCandidate. */
    val nextUpController: PanelHost
        get() = panels

    fun stopPlayback(close: Boolean = true) = close(close)

    fun restartPlayback() = restart()

    var repeatSingle: Boolean
        get() = loopAllowed
        set(value) {
            loopAllowed = value
        }

    fun audioOnlyStream() = audioOnlyCandidate()

    /** ContentChangeAction's and PlayerCallback's names for audioOnlyCandidate and scheduleSleepTimer. */
    fun findAlternateStream() = audioOnlyCandidate()

    fun checkSleepTimer() = scheduleSleepTimer()

    /*
     * PlayerListener's, PlayerSelections', PlayerCallbackAdapter's and ContentChangeAction's names,
     * each on the member that does the work.
     */
    fun canShowControls(): Boolean = canShowControls

    val stream: Stream?
        get() = currentStream
    val errorLog: Diagnostics
        get() = diagnostics
    val startup: StartupTimer
        get() = startupTimer
    val rootView: View
        get() = controls.root
    val endCard: AudioOnlyFormat?
        get() = audioOnly
    val isLive: Boolean
        get() = currentStream?.isLive == true
    val playResumedAt: ResolveStats?
        get() = resolveStats
    var hasPlayed: Boolean
        get() = hasMedia
        set(value) {
            hasMedia = value
        }
    var resumeRequest: Pair<String, Long>?
        get() = resumePoint
        set(value) {
            resumePoint = value
        }

    fun refreshUi() = refreshControls()

    /*
     * ControlsOverlay's, PlayerHost's and PlayerListener's names. The up-next card follows a change of
     * the controls (it hides under the full controls), shown controls get a fresh time and seek bar,
     * the progress tick stops while paused and runs again, with the screen kept on, while playing.
     */
    fun onControlsStateChanging() = updateUpNext()

    fun onControlsShown() = updateProgress()

    /** A docked player is the mini player. */
    val isDocked: Boolean
        get() = controls.isMini
    val skipNoticeController: SegmentsController
        get() = segments
    val playerHolder: PlayerHandle?
        get() = playerHandle

    /** SwitchTaskRunnable's name for the prepared handle and its release task. */
    var pendingRelease: Pair<PlayerHandle, Runnable>?
        get() = currentPrefetch
        set(value) {
            currentPrefetch = value
        }

    /** QualitySwitcher's names: the playing handle, and a swapped-in candidate's stream made current. */
    val mainPlayer: PlayerHandle?
        get() = playerHandle

    fun setStream(stream: Stream, hdrRequested: Boolean) = applyStream(stream, hdrRequested)

    /** The quality preview's names for the controls (its preview surface) and the audio-only format. */
    val binding: PlayerControls
        get() = controls
    val selection: AudioOnlyFormat?
        get() = audioOnly
    val restartRequested: Boolean
        get() = startFromBeginning
    val resumePosition: Pair<String, Long>?
        get() = resumePoint
    val seeking: Boolean
        get() = seekController.scrub.position != null
    /** The root dispatchers' name for the videos queued for later (cleared on an account change). */
    val upNext: SlotHolder
        get() = watchedHistory

    fun showUpNext() = updateUpNext()

    fun stopProgressUpdates() = handler.removeCallbacks(hideTask)

    /**
     * MainActivity's onStart: the paused player left by onStop shows its current state again
     * (controls, progress and mini status); nothing resumes on its own.
     */
    fun restoreSession() {
        if (!hasPlayer) return
        refreshControls()
        updateProgress()
        updateMiniStatus()
    }

    /** PlayerTask's name: a seek that lands after the end starts playback again. */
    fun backgroundResume() = setPlaying(true)

    /** FetchCallable's name for the queue being played. */
    fun currentEntry(): PlayQueue? = currentQueue

    /** ActionDispatcher's name for the display modes: the mini player gives the window its own mode back. */
    val displayController: DisplayModeMatcher
        get() = displayModes

    fun updateKeepAwake() {
        val playing = player?.playWhenReady == true
        controls.root.keepScreenOn = playing
        if (playing && active) {
            handler.removeCallbacks(hideTask)
            handler.post(hideTask)
        }
    }

    /** The autoplay switch: the next video is asked for again, and turning it off takes the up-next card away. */
    var nextUp: String?
        get() = pendingVideoId
        set(value) {
            pendingVideoId = value
        }

    fun cancelNextUp() = updateUpNext()

    /** After the user changed a track choice: the player follows it. */
    fun ensurePreload() = applyTrackSelection()

    fun setSpinnerVisible(visible: Boolean) {
        controls.loadingView.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /** The player is ready: the loading view goes and handleReady runs. */
    fun hideLoading() {
        setSpinnerVisible(false)
        handleReady()
    }

    /** The player reached the end of the video. */
    fun finish() = onPlaybackEnded()

    /** The current video, or null while none is loaded. */
    fun currentVideo(): Video? = currentQueue?.current

    /** The videos queued for later (the rail's queue entry), kept by account. */
    val pendingQueue: SlotHolder
        get() = watchedHistory

    /** The root dispatchers' names for the pending queue and its videos. */
    val playlistHistory: SlotHolder
        get() = watchedHistory

    fun queue(): List<Video> = watchedHistory.videos

    /**
     * MainActivity's rail entry: the sheet of the videos queued for later. A long press removes one
     * (LambdaDispatcher kind 1 edits the list); a pick plays it, the others staying queued after it.
     */
    fun showQueue(anchor: View) {
        val edit = LambdaDispatcher(
            2, this, PlaybackController::class.java, "editPendingQueue",
            "editPendingQueue(Ljava/lang/String;Ldev/prilaria/tv/player/QueueAction;)Z", 1,
        )
        MenuSheets.showQueueSheet(overlays, anchor, { null }, null, null, { queue() }, { 0 }, edit, { Unit }) { id ->
            queue().firstOrNull { it.id == id }?.let { actions.playVideo(it, false) }
        }
    }

    /** Set by MainActivity on every play from the playback defaults. */
    var rendererOptions: RendererOptions? = null
    var manualQuality: Boolean = false
    var autoNext: Boolean = false

    /** Cancelled on close, so playlist and branding changes stop reaching a closed player. */
    var playlistSubscription: Cancelable? = null
    var brandingSubscription: Cancelable? = null

    /** The playlist got more entries or failed: a waiting advance is retried, else the buttons follow. */
    fun playlistChanged() {
        if (advancePending) handleQueueEnd() else refreshQueueButtons(true)
    }

    /** A video's branded title changed: the title of the current video follows it. */
    fun brandingChanged(videoId: String) {
        val queue = currentQueue ?: return
        queue.sync()
        if (queue.current.id == videoId) controls.titleView.text = backend.titles.resolve(queue.current).title
    }

    companion object {
        @JvmStatic
        fun updateControls(controller: PlaybackController) = controller.updateProgress()

        @JvmStatic
        fun syncControls(controller: PlaybackController) = controller.refreshControls()

        @JvmStatic
        fun notifySleepTimerChanged(controller: PlaybackController) = controller.updateHud()

        @JvmStatic
        fun updateUpNextCountdown(controller: PlaybackController) = controller.updateUpNext()

        @JvmStatic
        fun tryResume(controller: PlaybackController) = controller.exitAudioOnly()

        @JvmStatic
        fun hideLoading(controller: PlaybackController) = controller.hideLoading()

        /** A playback error while listening only: the audio-only format could not play. */
        @JvmStatic
        fun isAudioOnlyFailure(controller: PlaybackController): Boolean = controller.audioOnly != null

        @JvmStatic
        fun loadVideo(controller: PlaybackController, video: Video, stream: Stream, positionMs: Long, format: AudioOnlyFormat?) =
            controller.startStream(video, stream, positionMs, false, format)
    }
}

/** MainActivity's and PlayerListener's name for this player. */
typealias PlayerController = PlaybackController
