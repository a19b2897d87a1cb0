/*
 * One player engine, made by PlaybackController.createPlayer: an ExoPlayer built through
 * DefaultPreloadManager.Builder, so the player and the preload manager that PlayerHost builds from
 * the same builder share the load control, bandwidth meter and playback looper. The buffer plan
 * becomes a BufferPolicy, tunneling a track-selector parameter, and the frame-rate strategy the
 * player's video frame-rate strategy. A DecoderEventRelay keeps decoderName and passes format
 * changes on. release frees the preload manager and the player.
 */
package dev.prilaria.tv.player

import android.content.Context
import android.hardware.display.DisplayManager
import android.view.Display
import androidx.media3.common.Format
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.preload.DefaultPreloadManager
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector

class PlayerHandle(
    context: Context,
    tunneling: Boolean,
    bufferConfig: BufferPlan,
    decoderMode: Int,
    frameRateStrategy: Int,
    preloadStatus: () -> DefaultPreloadManager.PreloadStatus,
) {
    val loadControl = BufferPolicy(bufferConfig, false)
    val trackSelector = DefaultTrackSelector(context).apply {
        setParameters(buildUponParameters().setTunnelingEnabled(tunneling))
    }
    val preloadManagerBuilder: DefaultPreloadManager.Builder =
        DefaultPreloadManager.Builder(context) { _ -> preloadStatus() }
            .setLoadControl(loadControl)
            .setRenderersFactory(DefaultRenderersFactory(context).setExtensionRendererMode(decoderMode))
    val player: ExoPlayer = preloadManagerBuilder
        .buildExoPlayer(ExoPlayer.Builder(context).setTrackSelector(trackSelector))
        .apply { videoChangeFrameRateStrategy = frameRateStrategy }

    /** QualitySwitcher's name for player. */
    val exoPlayer: ExoPlayer
        get() = player

    /** Name of the video decoder in use, kept by DecoderEventRelay; null when none is. */
    var decoderName: String? = null

    /** Called with each new video input format. */
    var onFormatChanged: ((Format) -> Unit)? = null

    init {
        player.addAnalyticsListener(DecoderEventRelay(this))
    }

    /** Built by PlayerHost on the first preload, from preloadManagerBuilder. */
    var preloadManager: DefaultPreloadManager? = null

    /** Whether the default display reports any HDR type. */
    val hdrCapable: Boolean = context.getSystemService(DisplayManager::class.java)
        ?.getDisplay(Display.DEFAULT_DISPLAY)?.hdrCapabilities?.supportedHdrTypes?.isNotEmpty() == true

    /** Whether the current stream plays as HDR; applyStream sets it. */
    var hdrEnabled = false

    /** The owner's callback for this handle, set by createPlayer. */
    var listener: Any? = null

    /** Whether the track selector the renderer factory makes is kept here (selector); off unless set. */
    var retainSelector = false
    var selector: androidx.media3.exoplayer.trackselection.TrackSelector? = null

    /** With tunneling on, QualitySwitcher asks for a hardware decoder as the spare one. */
    val preferCodecFlag: Boolean = tunneling

    /** Whether the player has media to play (PlayerHost's check for an active source). */
    fun hasSource(): Boolean = player.mediaItemCount > 0

    /** Set on a quality preview's handle once QualitySwitcher aligns it to a switch point. */
    var switching = false

    /** The parameters PlayerHost set for the preloaded candidate; QualitySwitcher gives them to the player it swaps into. */
    val trackParameters: DefaultTrackSelector.Parameters?
        get() = trackSelector.parameters

    fun release() {
        preloadManager?.release()
        preloadManager = null
        player.release()
    }
}

/** PlayerHost's check on the controller's engine, which is null while no player exists. */
fun PlayerHandle?.hasSource(): Boolean = this?.player?.let { it.mediaItemCount > 0 } == true
