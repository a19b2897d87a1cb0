/*
 * The skip segments and chapters of the playing video. refresh, run on every progress update,
 * handles the segment the position enters once per video: with skip mode AUTO it seeks past it and
 * shows the skipped notice, with ASK it shows the skip notice until OK skips it (the key router's
 * select) or the position leaves it. The segment request and the details request (which brings the chapters) are kept
 * here so reset can cancel them.
 */
package dev.prilaria.tv.player

import android.content.Context
import android.os.Handler
import android.view.View
import dev.prilaria.tv.R
import dev.prilaria.tv.content.Cancelable
import dev.prilaria.tv.content.Chapter
import dev.prilaria.tv.content.ListPair
import dev.prilaria.tv.content.SegmentCategory
import dev.prilaria.tv.content.SkipSegment
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.settings.AudioSetting

class SegmentsController(
    val context: Context,
    val handler: Handler,
    val backend: YouTubeContentRepository,
    val controls: PlayerControls,
    val owner: ControllerCallbacks,
) {
    /** The categories to act on and how; MainActivity sets both from the defaults on every play. */
    var categories: Set<SegmentCategory> = emptySet()
    var skipMode: AudioSetting = AudioSetting.AUTO

    var segmentsRequest: Cancelable? = null
    var detailsRequest: Cancelable? = null
    var chapters: List<Chapter> = emptyList()

    /** The loaded segments with one flag each, set once the position has entered that segment. */
    class SkipState(val video: Video, val segments: List<SkipSegment>, val highlights: List<Long> = emptyList()) {
        val flags = BooleanArray(segments.size)
    }

    var skipState: SkipState? = null

    /** The segment the skip notice offers to skip; null while none is shown. */
    var skipPrompt: SkipSegment? = null

    private val hideUndo = Runnable { controls.undoNotice.visibility = View.GONE }

    /** MainActivity stops the skipped notice's timer when the activity stops. */
    val timer: Cancelable = Cancelable {
        handler.removeCallbacks(hideUndo)
        hideUndo.run()
    }

    /** Start positions (ms) of the highlight segments, which the more menu offers to jump to. */
    val highlights: List<Long>
        get() = skipState?.let { state ->
            state.highlights + state.segments.filter { it.category == SegmentCategory.HIGHLIGHT }.map { it.startMs }
        }.orEmpty()

    /** ControlsOverlay's and the key handler's names for skipPrompt and controls. */
    val pending: SkipSegment?
        get() = skipPrompt
    val activeSegment: SkipSegment?
        get() = skipPrompt
    val overlay: PlayerControls
        get() = controls

    /** The segment lookup's answer: the skip segments, and with a ListPair also the highlight starts (its second list). */
    fun applySegments(video: Video, segments: Any?) {
        segmentsRequest = null
        val skips = (segments as? ListPair)?.primary ?: segments as? List<*>
        val highlights = (segments as? ListPair)?.secondary.orEmpty().filterIsInstance<Long>()
        skipState = SkipState(video, skips.orEmpty().filterIsInstance<SkipSegment>().sortedBy { it.startMs }, highlights)
    }

    /** The title of the chapter at [positionMs]; null without chapters. */
    fun chapterAt(positionMs: Long): String? = chapters.lastOrNull { it.startMs <= positionMs }?.title

    fun refresh() {
        val player = owner.controller.player ?: return
        val state = skipState ?: return
        val position = player.currentPosition
        val prompt = skipPrompt
        if (prompt != null && (position < prompt.startMs || position >= prompt.endMs)) {
            skipPrompt = null
            hideSkipPrompt()
        }
        if (skipMode == AudioSetting.OFF) return
        for ((index, segment) in state.segments.withIndex()) {
            if (state.flags[index] || segment.category == SegmentCategory.HIGHLIGHT ||
                segment.category !in categories || position < segment.startMs || position >= segment.endMs
            ) {
                continue
            }
            state.flags[index] = true
            if (skipMode == AudioSetting.AUTO) {
                skip(segment)
            } else {
                skipPrompt = segment
                controls.skipNotice.setText(R.string.player_skip_segment)
                controls.skipNotice.visibility = View.VISIBLE
            }
            return
        }
    }

    /** Skips [segment], the one offered. */
    fun skipSegment(segment: SkipSegment) {
        if (skipPrompt === segment) {
            skipPrompt = null
            hideSkipPrompt()
        }
        skip(segment)
    }

    private fun skip(segment: SkipSegment) {
        val player = owner.controller.player ?: return
        player.seekTo(segment.endMs)
        controls.undoNotice.setText(R.string.player_segment_skipped)
        controls.undoNotice.visibility = View.VISIBLE
        handler.removeCallbacks(hideUndo)
        handler.postDelayed(hideUndo, 5000L)
    }

    fun hideSkipPrompt() {
        controls.skipNotice.visibility = View.GONE
    }

    /** Lifts the skip notice above the full controls, and puts it back. */
    fun raiseAboveControls() {
        controls.skipNotice.translationY = -controls.root.height / 3f
    }

    fun resetPosition() {
        controls.skipNotice.translationY = 0f
    }

    fun reset() {
        segmentsRequest?.cancel()
        segmentsRequest = null
        detailsRequest?.cancel()
        detailsRequest = null
        skipState = null
        skipPrompt = null
        chapters = emptyList()
        hideSkipPrompt()
        handler.removeCallbacks(hideUndo)
        hideUndo.run()
    }
}

/** PlayerMenuController's and PlayerComponents' name for this class. */
typealias SkipSegmentController = SegmentsController
