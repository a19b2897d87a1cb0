/*
 * Adapts a Preloader to the PlayerHelper base by reading its state (track list, loaded
 * source, queue ownership, render surface) and by starting playback. play builds the holder's
 * preload manager on first use, applies track-selection parameters built from the current choices,
 * turns the current video into a media item, registers it with the preload manager and then moves
 * the manager's index under its lock. playStream and switchTrack both refresh the current queue
 * item before reading its Video and hand off to loadVideo. switchTrack also works out the start
 * position and the audio-only selection. play and player() both throw if the controller has no
 * playerHolder.
 */
package dev.prilaria.tv.player

import android.os.SystemClock
import android.view.SurfaceView
import app.compat.PlayerHelper
import app.dispatch.ComponentHolder
import codec.Codec
import dev.prilaria.tv.R
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.ResumePoint
import dev.prilaria.tv.content.StreamInfo
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.content.youtube.currentVideoState
import dev.prilaria.tv.ui.HudToast
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.preload.DefaultPreloadManager

class PlayerHost(val host: Preloader) : PlayerHelper() {
    /**
     * A missing holder or value yields an empty list rather than null.
     */
    val queue: List<QualityTrack>
        get() = host.host.previousVideoTracks?.value as List<QualityTrack>? ?: emptyList()

    /**
     * True when either the overlay state carries a source or the engine reports one.
     */
    val hasActiveSource: Boolean
        get() {
            val session = host.loadControl.controller
            return (session.overlays.state as OverlayState).source != null || session.engine.hasSource()
        }

    val isCurrentStream: Boolean
        get() {
            val session = host.loadControl.controller
            // If the queue has no owner and no video is current, both sides are null and the
            // result is true.
            val owner = session.queue?.owner as String?
            return owner == session.repository.currentVideoState.value?.id
        }

    val currentPage: ComponentHolder get() = host.host.videoTracks

    val surfaceView: SurfaceView
        get() = host.loadControl.controller.controls.run {
            // While controls are locked, rendering goes to the spare surface instead of the main
            // one.
            if (controlsLocked) spareSurface else surface
        }

    fun schedule(delayMs: Long) {
        // Each call posts another run of startAction; nothing here removes earlier posts.
        host.handler.postDelayed(host.startAction, delayMs)
    }

    fun play(stream: PlaybackItem) {
        // Throws IllegalStateException when the controller has no player holder.
        val playerHolder = checkNotNull(host.loadControl.controller.playerHolder)
        val slotHolder = host.holder
        // Менеджер предзагрузки собирается при первом запросе.
        var preloadManager = playerHolder.preloadManager
        if (preloadManager == null) {
            // build() itself refuses a second build from the same builder.
            preloadManager = playerHolder.preloadManagerBuilder.build()
            preloadManager.addListener(slotHolder)
            // Stored on the holder, so later calls reuse this manager and skip the build.
            playerHolder.preloadManager = preloadManager
        }
        val trackSelector = checkNotNull(playerHolder.trackSelector)
        val selector = host.host
        val parameters = player().trackSelectionParameters
        // The parameters come from the current choices and whether an end card exists, without the
        // current item's overrides, and are passed to the track selector before the media item is
        // built.
        trackSelector.setParameters(
            selector.buildParameters(
                parameters,
                host.loadControl.choices,
                host.loadControl.controller.endCard != null,
                false,
            ).clearOverrides().build(),
        )
        val video = host.loadControl.currentItem()
        val media = host.host.buildMediaItem(
            video,
            stream.stream,
            host.loadControl.resolveUrl(video),
            host.loadControl.choices,
            stream,
        )
        // The target is the range from the item's startMs lasting endMs, and is saved on the host
        // as its listener before the source is registered.
        val target = DefaultPreloadManager.PreloadStatus.specifiedRangeLoaded(stream.startMs, stream.endMs)
        host.listener = e9.m_2(10, media, target)
        // Registers the item; the manager re-ranks its sources under its own lock and preloads
        // from the current index.
        preloadManager.add(media, 0)
        preloadManager.invalidate()
    }

    fun playStream(stream: StreamInfo, positionMs: Long) {
        val session = host.loadControl.controller
        val item = checkNotNull(session.getCurrentQueueItem())
        // Refreshing the index first makes current reflect the queue's present position.
        item.refreshIndex()
        session.loadVideo(item.current as Video, stream, positionMs)
    }

    fun switchTrack(stream: StreamInfo, smooth: Boolean) {
        val session = host.loadControl.controller
        val item = checkNotNull(session.getCurrentQueueItem())
        item.refreshIndex()
        val video = item.current as Video
        // The restart flag is read before the clock is reset; lastTickTime also starts the
        // watchdog's 30 s window for saving progress.
        val restart = session.restartRequested
        session.clock.startedAt = ElapsedRealtimeClock()
        session.lastTickTime = SystemClock.uptimeMillis()
        // Сохранённая позиция годится только для того же видео и не для живого потока.
        val resume = session.resumePosition?.takeIf { it.first == video.id && !stream.live }
        val savedMs = resume?.second as Long?
        val progress = session.progress.progressOf(video)
        val durationSeconds = video.durationSeconds
        // Priority: a restart starts at 0; a saved position is clamped to the duration (700000 ms
        // saved on a 600 s video gives 600000); with no positive duration the upper bound is
        // Long.MAX_VALUE; otherwise the ResumePoint seconds are multiplied by 1000.
        val startMs = if (restart) {
            0L
        } else if (savedMs != null) {
            val limit = durationSeconds?.takeIf { it > 0 }?.let { it * 1000L } ?: Long.MAX_VALUE
            savedMs.coerceIn(0L, limit)
        } else {
            ResumePoint.startSeconds(progress, durationSeconds) * 1000L
        }
        val background = session.queue
        var audio: AudioSelection? = null
        if (background != null && background.audioOnly) {
            val choices = session.choices
            audio = Codec.selectAudio(stream.audioTracks, choices.audio, false, choices.audioOptions)
        }
        // If no audio track matches, audio-only mode is turned off and a toast is shown, so
        // playback continues with video and a null audio.
        if (background != null && background.audioOnly && audio == null) {
            background.audioOnly = false
            HudToast.show(session.context, R.string.player_no_audio_only)
        }
        session.loadVideo(video, stream, startMs, smooth, audio)
    }

    /**
     * Throws if the controller's playerHolder is null.
     */
    override fun player(): ExoPlayer = checkNotNull(host.loadControl.controller.playerHolder).player

    /*
     * The names QualitySwitcher and PlayerListener use for the members above and for PlayerHelper's
     * player queries.
     */
    val playback: Preloader
        get() = host
    val switcher: Preloader
        get() = host
    fun isActive(): Boolean = isCurrentStream
    fun isBlocked(): Boolean = hasActiveSource
    fun surfaceView(): SurfaceView = surfaceView
    fun supportedRenditions(): List<QualityTrack> = queue
    fun currentLevel(): Int = videoQuality()
    fun state(): PlaybackState = playbackState()
    fun preload(item: PlaybackItem) = play(item)
    fun scheduleCheck(delayMs: Long) = schedule(delayMs)
    fun load(stream: StreamInfo, smooth: Boolean) = switchTrack(stream, smooth)
    fun candidatePlayer(): ExoPlayer = player()
    fun candidateState(): PlaybackState = state()
    fun showError(kind: ErrorKind) = host.loadControl.controller.showFailure(kind)
    fun candidateStream(): PlayerHost = this
    val qualities: List<QualityTrack>
        get() = queue
}
