/*
 * The second player QualitySwitcher starts to preview a better quality: its engine (player), the
 * stream it loads, the parameters it started with, and the listener that reports the preview's
 * state changes and errors back to the switcher, which goes on in checkQualityUpgrade.
 */
package dev.prilaria.tv.player

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.video.VideoFrameMetadataListener
import app.compat.PlayerHelper
import app.dispatch.ComponentHolder
import dev.prilaria.tv.content.StreamInfo

class StandbyStreamSession(
    @JvmField val session: Preloader,
    @JvmField val player: PlayerHandle,
    @JvmField val stream: StreamInfo,
) : PlayerHelper() {
    /** The parameters the preview player started with. */
    val parameters: TrackSelectionParameters = player.exoPlayer.trackSelectionParameters

    /** Each frame the preview renders asks the switcher for its next step. */
    val frameListener = VideoFrameMetadataListener { _, _, _, _ -> session.handler.post(session.startAction) }

    val listener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            session.handler.post(session.startAction)
        }

        override fun onTracksChanged(tracks: Tracks) {
            // The preview's qualities are what the switcher compares with the playing level.
            val holder = session.host.previousVideoTracks ?: ComponentHolder(15).also { session.host.previousVideoTracks = it }
            @Suppress("UNCHECKED_CAST")
            holder.updateTrackFormats(tracks, null, stream.hdrFormatIds as Set<String>)
        }

        override fun onPlayerError(error: PlaybackException) {
            session.eventRelay.keepCurrentQuality(error.errorCodeName)
        }
    }

    fun exoPlayer(): ExoPlayer = player.exoPlayer

    fun state(): PlaybackState = playbackState()

    override fun player(): ExoPlayer = player.exoPlayer
}

/** QualitySwitcher's names for the preview session and the preview in progress. */
typealias ContentItem = StandbyStreamSession
typealias ContentItemHolder = BasePeriod
typealias PendingSwitch = BasePeriod
typealias PreparingPhase = TitledPeriod
