/*
 * Forwards every track-selector call to an HdrAwareTrackSelector delegate, which is built with
 * this wrapper so it can call back into it. Before each selectTracks, the wrapper finds the window
 * that plays the requested period and takes the stream from that media item's tag. It then
 * refreshes formatChecker with the window's manifest and the stream's HDR format ids, and only
 * after that lets the delegate select. keepHdrClass reads formatChecker, so it sees the stream set
 * by the most recent selectTracks.
 */
package dev.prilaria.tv.player

import android.content.Context
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MimeTypes
import androidx.media3.common.Timeline
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.exoplayer.RendererCapabilities
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.TrackGroupArray
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.trackselection.MappingTrackSelector
import androidx.media3.exoplayer.trackselection.TrackSelector
import androidx.media3.exoplayer.trackselection.TrackSelectorResult
import androidx.media3.exoplayer.upstream.BandwidthMeter
import app.dispatch.ComponentHolder
import dev.prilaria.tv.content.StreamInfo
import dev.prilaria.tv.settings.HdrPreference

/**
 * Wraps a [DefaultTrackSelector] delegate and hands it the playing stream's HDR formats before each selection.
 */
class HdrTrackSelector(
    context: Context,
    val hdrPreference: HdrPreference,
) : TrackSelector() {
    /**
     * Holds the current stream's HDR data: selectTracks refreshes it and keepHdrClass reads it
     * through isHdr.
     */
    val formatChecker = ComponentHolder(14)
    /**
     * Scratch Period and Window, reused by every selectTracks lookup instead of allocating new
     * ones on each call.
     */
    val period = Timeline.Period()
    val window = Timeline.Window()
    /**
     * Declared last because Kotlin initializes properties in order, so the fields above are
     * already set when the delegate receives this wrapper.
     */
    val delegate = HdrAwareTrackSelector(context, this)

    /** Highest resolution score among the tracks of [definition]. */
    fun maxVideoScore(definition: ExoTrackSelection.Definition): Int {
        // Starting at 0 makes an empty track list, or one with only non-positive scores, return 0.
        // For example, tracks scoring 3 and 5 give 5.
        var max = 0
        for (track in definition.tracks) {
            val format = definition.group.getFormat(track)
            max = maxOf(max, VideoResolution.score(format.width, format.height))
        }
        return max
    }

    /**
     * If a fully supported video track falls in the [hdr] class, marks every other playable video track outside
     * that class as unsupported. Only the arrays that change are copied.
     */
    fun keepHdrClass(
        mappedTrackInfo: MappingTrackSelector.MappedTrackInfo,
        formatSupport: Array<Array<IntArray>>,
        hdr: Boolean,
    ): Array<Array<IntArray>> {
        val rendererCount = mappedTrackInfo.rendererCount
        // Video renderers are searched in order for the first track that anchors the class, and
        // the method returns right after handling it, so only that first match matters.
        for (renderer in 0 until rendererCount) {
            if (mappedTrackInfo.getRendererType(renderer) != C.TRACK_TYPE_VIDEO) continue
            val groups = mappedTrackInfo.getTrackGroups(renderer)
            for (groupIndex in 0 until groups.length) {
                val group = groups.get(groupIndex)
                for (trackIndex in 0 until group.length) {
                    // lowest three bits hold the format support level
                    val support = formatSupport[renderer][groupIndex][trackIndex] and 7
                    // Tracks below FORMAT_EXCEEDS_CAPABILITIES are skipped, since they are not
                    // even of a supported type.
                    if (support < C.FORMAT_EXCEEDS_CAPABILITIES) continue
                    val format = group.getFormat(trackIndex)
                    // Only a fully handled, non-trick-play track can anchor the class; a track
                    // that only exceeds capabilities cannot.
                    if ((format.roleFlags and C.ROLE_FLAG_TRICK_PLAY) != 0 || support != C.FORMAT_HANDLED) continue
                    val mimeType = format.sampleMimeType ?: MimeTypes.getVideoMediaMimeType(format.codecs)
                    // A track of the other class is passed over, and the search goes on for one in
                    // the requested class.
                    if (formatChecker.isHdr(mimeType, format) != hdr) continue

                    // result stays identical to formatSupport until the first change, so the
                    // identity checks below tell which levels are already copied. clone is
                    // shallow, so each level is copied on its own, and the caller's arrays are
                    // never written.
                    var result = formatSupport
                    for (otherRenderer in 0 until rendererCount) {
                        if (mappedTrackInfo.getRendererType(otherRenderer) != C.TRACK_TYPE_VIDEO) continue
                        val otherGroups = mappedTrackInfo.getTrackGroups(otherRenderer)
                        for (otherGroupIndex in 0 until otherGroups.length) {
                            val otherGroup = otherGroups.get(otherGroupIndex)
                            for (otherTrack in 0 until otherGroup.length) {
                                // Tracks already below FORMAT_EXCEEDS_CAPABILITIES, and trick-play
                                // tracks, keep their support value.
                                if ((formatSupport[otherRenderer][otherGroupIndex][otherTrack] and 7) < C.FORMAT_EXCEEDS_CAPABILITIES) continue
                                val otherFormat = otherGroup.getFormat(otherTrack)
                                if ((otherFormat.roleFlags and C.ROLE_FLAG_TRICK_PLAY) != 0) continue
                                val otherMimeType = otherFormat.sampleMimeType ?: MimeTypes.getVideoMediaMimeType(otherFormat.codecs)
                                // Tracks of the same class, the anchor among them, keep their
                                // support.
                                if (formatChecker.isHdr(otherMimeType, otherFormat) == hdr) continue
                                if (result === formatSupport) {
                                    result = formatSupport.clone()
                                }
                                if (result[otherRenderer] === formatSupport[otherRenderer]) {
                                    result[otherRenderer] = formatSupport[otherRenderer].clone()
                                }
                                val rendererSupport = result[otherRenderer]
                                val groupSupport = rendererSupport[otherGroupIndex]
                                if (groupSupport === formatSupport[otherRenderer][otherGroupIndex]) {
                                    rendererSupport[otherGroupIndex] = groupSupport.clone()
                                }
                                // Example: with hdr true and one group [HDR handled, SDR handled,
                                // SDR exceeds], the first track anchors, and both SDR entries
                                // become FORMAT_UNSUPPORTED_SUBTYPE.
                                rendererSupport[otherGroupIndex][otherTrack] = C.FORMAT_UNSUPPORTED_SUBTYPE
                            }
                        }
                    }
                    return result
                }
            }
        }
        // If no fully handled track of the requested class exists, the input comes back unchanged
        // and nothing is filtered.
        return formatSupport
    }

    override fun getParameters(): DefaultTrackSelector.Parameters = delegate.parameters

    /**
     * The delegate itself is returned as the listener, so capability changes reach it directly
     * rather than this wrapper.
     */
    override fun getRendererCapabilitiesListener(): RendererCapabilities.Listener = delegate

    override fun init(listener: TrackSelector.InvalidationListener, bandwidthMeter: BandwidthMeter) {
        super.init(listener, bandwidthMeter)
        // The delegate gets the same listener and meter as the wrapper.
        delegate.init(listener, bandwidthMeter)
    }

    override fun onSelectionActivated(info: Any?) {
        delegate.onSelectionActivated(info)
    }

    override fun release() {
        // The delegate is released before the wrapper's own state.
        delegate.release()
        super.release()
    }

    override fun selectTracks(
        rendererCapabilities: Array<out RendererCapabilities>,
        trackGroups: TrackGroupArray,
        periodId: MediaSource.MediaPeriodId,
        timeline: Timeline,
    ): TrackSelectorResult {
        // Finds the window holding the requested period by filling the shared period and window;
        // 0L is the default-position projection.
        val currentWindow = timeline.getWindow(timeline.getPeriodByUid(periodId.periodUid, period).windowIndex, window, 0L)
        val tag = currentWindow.mediaItem.localConfiguration?.tag
        // The stream comes straight from a StreamInfo tag or from a PlaybackItem's stream; any
        // other tag, or none, gives null.
        val stream = when (tag) {
            is StreamInfo -> tag
            is PlaybackItem -> tag.stream
            else -> null
        }
        // Without a stream an empty id set is passed. This must run before the delegate selects,
        // so that the checker matches the period being selected.
        formatChecker.update(currentWindow.manifest, stream?.hdrFormatIds ?: emptySet<String>())
        return delegate.selectTracks(rendererCapabilities, trackGroups, periodId, timeline)
    }

    override fun setAudioAttributes(audioAttributes: AudioAttributes) {
        delegate.setAudioAttributes(audioAttributes)
    }

    override fun setParameters(parameters: TrackSelectionParameters) {
        delegate.setParameters(parameters)
    }
}
