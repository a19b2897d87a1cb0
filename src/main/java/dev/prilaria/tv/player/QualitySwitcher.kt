/*
 * Moves playback to a better stream while it runs, driven by repeated calls to checkQualityUpgrade
 * on a PlayerHost. One path preloads a candidate item. Once that item is ready at the same
 * position and config, the call swaps its source into the main player and saves the old stream for
 * restoreOriginalStream. Another path starts a second preview player, waits for it, checks
 * renditions, decoders and timing, then aligns it to a future position on a preview surface. The
 * pendingSwitch, candidate and savedStream fields carry this state between calls, and
 * releaseCandidate, stopPreview, keepCurrentQuality and reset tear it down.
 */
package dev.prilaria.tv.player

import android.content.res.AssetManager
import android.os.Build
import android.os.SystemClock
import androidx.profileinstaller.ProfileInstaller
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import app.util.CommonUtils
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.StreamInfo
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.Serializable
import java.util.Collections
import java.util.concurrent.Executor
import kotlin.math.max
import kotlin.math.min

class QualitySwitcher {
    /**
     * Null when no preview runs, a TitledPeriod while the preview player loads under a 20-second
     * deadline, and a TimedPeriod once it is aligned to a switch position.
     */
    var pendingSwitch: Any? = null
    /**
     * A ContinuationGroup with the stream and position that played before a preloaded candidate
     * was swapped in; while set, checkQualityUpgrade does nothing, and restoreOriginalStream
     * consumes it.
     */
    var savedStream: Any? = null
    /**
     * Selects the branch in checkQualityUpgrade: false allows the preload path, true the
     * preview-player path.
     */
    var buffering = false
    /**
     * A PlayerHost from the first constructor and an Executor from the second; each member casts
     * it to the type it needs.
     */
    val host: Any
    var callback: Any? = null
    /**
     * The preloaded PlaybackItem, reused only while its config and position equal the current
     * ones.
     */
    var candidate: Any? = null
    var request: Any? = null
    /**
     * Read as an ErrorKind in checkQualityUpgrade: reported when the host is inactive, otherwise
     * it forces a replay of the request's stream. The second constructor stores an SDK-specific
     * byte array here.
     */
    var cachedStream: Serializable? = null

    /** A stream PlaybackWatchdog switches to once when startup times out before a stream is set. */
    var startupFallback: StreamInfo? = null

    /** Drops a preloaded candidate that was marked inactive, then checks again. */
    fun update() {
        if ((candidate as PlaybackItem?)?.active == false) releaseCandidate()
        (host as PlayerHost).scheduleCheck(0L)
    }

    /** PlaybackWatchdog's name for checkQualityUpgrade. */
    fun upgradeQuality() = checkQualityUpgrade()

    /*
     * PlayerListener's names: the switcher as the handoff it runs, the first frame of a swapped-in
     * candidate, the stream saved for a restore, the error kept for a replay, and ending a switch.
     */
    val handoff: QualitySwitcher
        get() = this
    var firstFrameRendered = false
    var resumeState: Any?
        get() = savedStream
        set(value) {
            savedStream = value
        }
    var fallbackStream: StreamInfo?
        get() = startupFallback
        set(value) {
            startupFallback = value
        }
    var pendingError: ErrorKind?
        get() = cachedStream as ErrorKind?
        set(value) {
            cachedStream = value
        }
    val phase: Any?
        get() = pendingSwitch

    /** Stops waiting to put the original stream back: the swapped-in candidate stays. */
    fun cancelTimeout() {
        val playback = (host as PlayerHost).playback
        playback.handler.removeCallbacks(playback.restoreTimeout)
    }

    /** Drops a preview still loading; upgrades stay allowed, so a later check starts a new one. */
    fun defer(reason: String) = stopPreview()

    /**
     * Gives up the switch in progress for [reason], putting the original stream back when a
     * candidate was swapped in; false when no switch was in progress.
     */
    fun abort(reason: String): Boolean {
        if (restoreOriginalStream(reason)) return true
        if (candidate == null && pendingSwitch == null) return false
        releaseCandidate()
        keepCurrentQuality(reason)
        return true
    }

    constructor(host: PlayerHost) {
        this.host = host
    }

    /**
     * Each call advances at most one step of an upgrade and returns, so progress depends on later
     * calls, such as the one scheduleCheck(0L) requests.
     */
    fun checkQualityUpgrade() {
        val req = (request as StreamState?) ?: return
        // No upgrade once keepCurrentQuality has turned it off, or while a swapped-in stream
        // awaits restore.
        if (!req.upgradeAllowed || (savedStream as ContinuationGroup?) != null) return
        val host = this.host as PlayerHost
        val stream = host.playback.controller.screen.currentStream ?: return
        // An inactive host drops all upgrade state and only reports a stored error, without
        // replaying anything.
        if (!host.isActive()) {
            request = null
            releaseCandidate()
            stopPreview()
            host.playback.tracks.pendingOverride = null
            (cachedStream as ErrorKind?)?.let { CommonUtils.reportFailure(host, it) }
            return
        }
        val currentPositionMs = host.player().currentPosition.coerceAtLeast(0L)
        val error = cachedStream as ErrorKind?
        if (error != null) {
            request = null
            releaseCandidate()
            stopPreview()
            host.playback.tracks.pendingOverride = null
            cachedStream = null
            host.playStream(req.stream, currentPositionMs)
            return
        }
        val route = host.playback.controller.playbackConfig()
        // Automatic upgrades apply when the route allows them or when no manual quality is pinned.
        val nativePlayback = route.autoUpgrade || route.manualQuality == null
        // The preload path runs once per request (startupSwitched), and only while the host
        // reports BUFFERING with the buffering flag off.
        val enable = nativePlayback && !req.startupSwitched && host.playback.controller.screen.autoQuality.isEnabled() &&
                !this.buffering && host.state() == PlayerState.BUFFERING
        // Nothing is started or committed without a valid surface, though the inactive and error
        // paths above still run.
        if (!host.surfaceView().holder.surface.isValid) return
        if (enable) {
            if (!host.isBlocked()) {
                val candidate = this.candidate as PlaybackItem?
                if (candidate != null && candidate.config == route && candidate.positionMs == currentPositionMs) {
                    if (candidate.preloadTimeMs >= 0L) {
                        this.candidate = null
                        req.startupSwitched = true
                        val saved = ContinuationGroup(stream, currentPositionMs, 0)
                        this.savedStream = saved
                        val handler = host.playback.handler
                        // restoreTimeout is scheduled 4 seconds out; restoreOriginalStream and
                        // reset remove it.
                        handler.postDelayed(host.playback.restoreTimeout, 4000L)
                        val playback = host.playback
                        val item2 = playback.controller.screen.mainPlayer
                            ?: throw IllegalStateException("Required value was null.")
                        val swap = playback.preloadEntry ?: throw IllegalStateException("Required value was null.")
                        val ref = swap.l as MediaItem
                        val engineRef = item2.preloadManager
                        // A missing entry, main player, preloadEntry or trackParameters ends in
                        // IllegalStateException.
                        val engineRef2 = engineRef?.getMediaSource(ref)
                        val engineRef3 = engineRef2 ?: throw IllegalStateException("Required value was null.")
                        // From here the preloaded source belongs to the main player, so neither
                        // preloadEntry nor candidate refers to it.
                        playback.preloadEntry = null
                        playback.controller.screen.setStream(candidate.stream, false)
                        val playerRef = host.player()
                        val playerRef2 = item2.trackParameters
                        val playerRef3 = playerRef2 ?: throw IllegalStateException("Required value was null.")
                        playerRef.trackSelectionParameters = playerRef3
                        val playerRef4 = host.player()
                        val pos = candidate.positionMs
                        val sources = Collections.singletonList(engineRef3)
                        playerRef4.setMediaSources(sources, 0, pos)
                        val playerOutput = playback.controller.currentItem()
                        TrackSelector.applyBrandedTitle(host.player(), playerOutput.title,
                            playback.controller.metadataFor(playerOutput))
                        host.player().prepare()
                        return
                    }
                } else {
                    releaseCandidate()
                    // 2000 ms scaled by speed but not below 2000: speed 1.5 gives 3000, speed 0.5
                    // gives 2000.
                    val preloadWindowMs = (max(1.0f, route.speed) * 2000L).toLong()
                    val item = PlaybackItem(req.stream, currentPositionMs, preloadWindowMs, route, SystemClock.uptimeMillis())
                    this.candidate = item
                    host.preload(item)
                    return
                }
            }
        } else if (this.buffering) {
            releaseCandidate()
            // True only for native playback on an unblocked host that is playing with at least
            // 1250 × speed ms buffered, e.g. 1250 at speed 1.0 or 2500 at speed 2.0.
            val bufferLowMs = nativePlayback && host.player().isPlaying && !host.isBlocked() &&
                    host.player().totalBufferedDuration >= 1250L * route.speed
            val switchState = pendingSwitch as ContentItemHolder?
            when (switchState) {
                null -> {
                    // A preview starts when the host lists no supported renditions or the
                    // condition above holds; otherwise the call waits.
                    if (host.supportedRenditions().isEmpty() || bufferLowMs) {
                        val controller = host.playback.controller
                        val seekPositionMs = controller.screen.createPlayer(true)
                        val activePlayer = ContentItem(host.playback, seekPositionMs, req.stream)
                        // The qualityKey and a deadline 20 s ahead are recorded, so later calls
                        // can detect a changed route or a timeout.
                        this.pendingSwitch = TitledPeriod(activePlayer, route.qualityKey, SystemClock.uptimeMillis() + 20000L)
                        seekPositionMs.exoPlayer.addListener(activePlayer.listener)
                        seekPositionMs.exoPlayer.volume = 0.0f
                        val playerOutput = activePlayer.parameters.buildUpon().setTrackTypeDisabled(1, true).setTrackTypeDisabled(2, true)
                            .setTrackTypeDisabled(3, true).setTrackTypeDisabled(4, true).setTrackTypeDisabled(5, true).setTrackTypeDisabled(6, true).build()
                        seekPositionMs.exoPlayer.trackSelectionParameters = playerOutput
                        val window = controller.currentItem()
                        val built = TrackSelector.buildMediaItem(
                            host.playback.tracks, window, req.stream,
                            controller.metadataFor(window), controller.playbackConfig())
                        // The preview loads the same stream as the main player, starting at the
                        // current position.
                        seekPositionMs.exoPlayer.setMediaItem(built, currentPositionMs)
                        seekPositionMs.exoPlayer.prepare()
                        return
                    }
                }
                is TitledPeriod -> {
                    val pending = switchState.item as ContentItem
                    val candidateState = pending.state()
                    // Until the preview is READY, the call only checks the deadline; after 20 s it
                    // gives up for this request.
                    if (candidateState != PlayerState.READY) {
                        if (SystemClock.uptimeMillis() >= switchState.deadline) {
                            keepCurrentQuality("quality catalog timed out")
                        }
                        return
                    }
                    val highestQuality = host.supportedRenditions().firstOrNull()
                    val rendition = highestQuality?.level ?: 0
                    if (rendition <= 0) {
                        keepCurrentQuality("no supported video renditions")
                        return
                    }
                    if (!nativePlayback) {
                        keepCurrentQuality("automatic quality upgrade is off")
                        return
                    }
                    // The call waits here without disabling upgrades.
                    if (!bufferLowMs) return
                    if (!host.player().isCurrentMediaItemSeekable || !pending.exoPlayer().isCurrentMediaItemSeekable) {
                        keepCurrentQuality("no spare decoder or seekable source")
                        return
                    }
                    val sourceRef = host.playback.controller.screen.mainPlayer
                        ?: throw IllegalStateException("Required value was null.")
                    val trackGroup = sourceRef.decoderName
                    var resolved = false
                    // The main player's decoder name needs a second decoder. A listed entry with
                    // that name must have h set when preferCodecFlag is on, or allow at least two
                    // instances otherwise (1 fails, 2 passes).
                    if (trackGroup != null) {
                        val repeatedExoPlayer = sourceRef.exoPlayer
                        val repeatedPlaybackInfo10 = repeatedExoPlayer.videoFormat
                        if (repeatedPlaybackInfo10 != null) {
                            val retryBackoffMs = repeatedPlaybackInfo10.sampleMimeType ?: MimeTypes.getVideoMediaMimeType(repeatedPlaybackInfo10.codecs)
                            if (retryBackoffMs != null) {
                                try {
                                    val positionMs = MediaCodecUtil.getDecoderInfos(retryBackoffMs, false, false)
                                    if (positionMs.isNotEmpty()) {
                                        for (positionMs2 in positionMs) {
                                            if (positionMs2.name != trackGroup) continue
                                            val codecEntry = if (sourceRef.preferCodecFlag) {
                                                positionMs2.hardwareAccelerated
                                            } else {
                                                val maxSupportedInstances =
                                                    positionMs2.capabilities?.maxSupportedInstances ?: -1
                                                maxSupportedInstances >= 2
                                            }
                                            if (codecEntry) {
                                                resolved = true
                                                break
                                            }
                                        }
                                    }
                                } catch (e: MediaCodecUtil.DecoderQueryException) {
                                    // A failed decoder query counts as no spare decoder.
                                }
                            }
                        }
                    }
                    if (!resolved) {
                        keepCurrentQuality("no spare decoder or seekable source")
                        return
                    }
                    // A changed qualityKey only discards this preview; upgrades stay allowed, so
                    // the next call can start a fresh one.
                    if (switchState.qualityKey != route.qualityKey) {
                        stopPreview()
                        return
                    }
                    val renferenceOffsetMs = host.player().duration
                    val switchWindowMs = route.speed
                    val takeoverMarginMs = (1250L * switchWindowMs).toLong()
                    var switchPositionCandidateMs: Long? = null
                    // The switch point is position plus 6000 × speed, capped at duration minus
                    // 1250 × speed. At speed 1.0 and duration 60000 the cap is 58750: position
                    // 10000 gives 16000, 57000 gives 58750, and 59000 gives none.
                    if (renferenceOffsetMs > takeoverMarginMs) {
                        val maxAlignedSwitchPositionMs = renferenceOffsetMs - takeoverMarginMs
                        if (0L <= currentPositionMs && currentPositionMs < maxAlignedSwitchPositionMs) {
                            switchPositionCandidateMs = min(
                                currentPositionMs + (6000L * switchWindowMs).toLong(),
                                maxAlignedSwitchPositionMs)
                        }
                    }
                    // The call also gives up unless the preview's top rendition is above the
                    // host's current level.
                    if (switchPositionCandidateMs == null || rendition <= host.currentLevel()) {
                        keepCurrentQuality("no higher rendition or room to align")
                        return
                    }
                    // As a TimedPeriod, the switch makes later calls skip this branch.
                    this.pendingSwitch = TimedPeriod(pending, route, SystemClock.uptimeMillis())
                    pending.player.switching = true
                    val previewPlayer = pending.player.exoPlayer
                    previewPlayer.setPlaybackSpeed(switchWindowMs)
                    previewPlayer.videoChangeFrameRateStrategy = Int.MIN_VALUE
                    val frameListener = pending.frameListener
                    previewPlayer.setVideoFrameMetadataListener(frameListener)
                    // 0 is View.VISIBLE; the preview surface is shown and then attached to the
                    // preview player.
                    pending.session.controller.screen.binding.previewSurface.visibility = 0
                    val surface = pending.session.controller.screen.binding.previewSurface
                    previewPlayer.setVideoSurfaceHolder(surface?.holder)
                    val session = pending.session
                    previewPlayer.trackSelectionParameters = (session.tracks.buildParameters(pending.parameters, session.controller.playbackConfig(),
                        pending.session.controller.screen.selection != null, false).build())
                    previewPlayer.setSeekParameters(SeekParameters.NEXT_SYNC)
                    previewPlayer.seekTo(switchPositionCandidateMs)
                    // Requests an immediate follow-up check.
                    host.scheduleCheck(0L)
                    return
                }
                is TimedPeriod -> {
                    // A switch is already under way.
                }
            }
        }
    }

    /**
     * Drops the preload candidate and removes its entry from the main player's preload manager. A
     * set candidate requires preloadEntry, else IllegalStateException; with no main player or
     * manager, only the references are cleared.
     */
    fun releaseCandidate() {
        if ((candidate as PlaybackItem?) == null) return
        candidate = null
        val playback = (host as PlayerHost).playback
        val swap = playback.preloadEntry ?: throw IllegalStateException("Required value was null.")
        playback.preloadEntry = null
        val sourceRef = playback.controller.screen.mainPlayer
        if (sourceRef != null) {
            val engineRef = sourceRef.preloadManager
            if (engineRef != null) {
                val ref = swap.l as MediaItem
                // Removing releases the entry and moves the manager on when it was preloading it.
                engineRef.remove(ref)
            }
        }
    }

    /**
     * Tears down the buffering-path preview and does nothing if there is none.
     */
    fun stopPreview() {
        val active = (pendingSwitch as ContentItemHolder?) ?: return
        pendingSwitch = null
        val playback = (host as PlayerHost).playback
        playback.handler.removeCallbacks(playback.previewTimeout)
        val pending = active.item as ContentItem
        // This local shadows the field and holds the preview's player.
        val pendingSwitch = pending.player
        val preCheckHandler = pendingSwitch.exoPlayer
        preCheckHandler.removeListener(pending.listener)
        pendingSwitch.release()
        // 4 is View.INVISIBLE.
        pending.session.controller.screen.binding.previewSurface.visibility = 4
    }

    /**
     * Returns null when openFd throws FileNotFoundException, which Android also does for
     * compressed assets; other IOExceptions reach the caller.
     */
    @Throws(IOException::class)
    fun openAssetStream(manager: AssetManager, fileName: String): FileInputStream? {
        return try {
            manager.openFd(fileName).createInputStream()
        } catch (e: FileNotFoundException) {
            val msg = e.message
            msg?.contains("compressed")
            null
        }
    }

    /**
     * pendingSwitch is left to stopPreview, which clears it and releases the preview player; the
     * restore timeout and preloaded entries are dropped too.
     */
    fun reset() {
        request = null
        candidate = null
        savedStream = null
        callback = null
        cachedStream = null
        buffering = false
        stopPreview()
        val playback = (host as PlayerHost).playback
        playback.tracks.pendingOverride = null
        playback.handler.removeCallbacks(playback.restoreTimeout)
        playback.preloadEntry = null
        val sourceRef = playback.controller.screen.mainPlayer
        if (sourceRef != null) sourceRef.preloadManager?.reset()
    }

    /**
     * Returns false when nothing was saved; otherwise it clears the saved stream first, so a
     * repeat call returns false, then replays that stream at its saved position.
     */
    fun restoreOriginalStream(reason: String): Boolean {
        val host = this.host as PlayerHost
        val playback = host.playback
        val stream = (savedStream as ContinuationGroup?) ?: return false
        savedStream = null
        playback.handler.removeCallbacks(playback.restoreTimeout)
        host.playStream(stream.stream as StreamInfo, stream.positionMs)
        playback.preloadEntry = null
        val sourceRef = playback.controller.screen.mainPlayer
        if (sourceRef != null) {
            sourceRef.preloadManager?.reset()
        }
        return true
    }

    /**
     * Requires host to be an Executor, as set by the second constructor; the result runs on that
     * executor.
     */
    fun postResult(code: Int, data: Serializable?) {
        (host as Executor).execute { (callback as ProfileInstaller.DiagnosticsCallback).onResultReceived(code, data) }
    }

    /**
     * Disables upgrades for the current request, so checkQualityUpgrade returns early until a new
     * request arrives, and discards any preview.
     */
    fun keepCurrentQuality(reason: String) {
        (request as StreamState?)?.let { it.upgradeAllowed = false }
        stopPreview()
    }

    /**
     * Reuses the fields for other data: host is the executor, candidate the name, request the file
     * and cachedStream a byte array.
     */
    constructor(manager: AssetManager, executor: Executor, callback: ProfileInstaller.DiagnosticsCallback, name: String, file: File) {
        buffering = false
        host = executor
        this.callback = callback
        this.candidate = name
        this.request = file
        val sdk = Build.VERSION.SDK_INT
        // Pick the byte set that matches the running SDK level.
        var version: ByteArray? = null
        // Below SDK 24 the value stays null; for example, SDK 29 selects f3.e.e and SDK 33 selects
        // f3.e.d.
        if (sdk >= 24) {
            if (sdk >= 31) {
                version = f3.e.d
            } else {
                when (sdk) {
                    24, 25 -> version = f3.e.h
                    26 -> version = f3.e.g
                    27 -> version = f3.e.f
                    28, 29, 30 -> version = f3.e.e
                }
            }
        }
        cachedStream = version
    }
}
