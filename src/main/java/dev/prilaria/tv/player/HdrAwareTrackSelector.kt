/*
 * The DefaultTrackSelector that HdrTrackSelector forwards to. Before it picks a video track it
 * narrows the video tracks to one class through the wrapper's keepHdrClass: SDR only, HDR only, or,
 * for AUTO, the class whose best track scores at least as high as the other's (HDR on a tie).
 */
package dev.prilaria.tv.player

import android.content.Context
import android.util.Pair
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.trackselection.MappingTrackSelector
import dev.prilaria.tv.settings.HdrPreference

class HdrAwareTrackSelector(context: Context, private val owner: HdrTrackSelector) : DefaultTrackSelector(context) {

    override fun selectVideoTrack(
        mappedTrackInfo: MappingTrackSelector.MappedTrackInfo,
        rendererFormatSupports: Array<Array<IntArray>>,
        mixedMimeTypeSupports: IntArray,
        params: Parameters,
        selectedAudioLanguage: String?,
    ): Pair<ExoTrackSelection.Definition, Int>? {
        fun select(hdr: Boolean) = super.selectVideoTrack(
            mappedTrackInfo,
            owner.keepHdrClass(mappedTrackInfo, rendererFormatSupports, hdr),
            mixedMimeTypeSupports,
            params,
            selectedAudioLanguage,
        )
        return when (owner.hdrPreference) {
            HdrPreference.SDR -> select(false)
            HdrPreference.HDR -> select(true)
            HdrPreference.AUTO -> {
                val hdr = select(true) ?: return select(false)
                val sdr = select(false) ?: return hdr
                if (owner.maxVideoScore(hdr.first) >= owner.maxVideoScore(sdr.first)) hdr else sdr
            }
        }
    }
}
