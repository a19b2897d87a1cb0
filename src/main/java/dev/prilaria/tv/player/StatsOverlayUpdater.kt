/*
 * Builds the player's statistics sheet from live ExoPlayer readings, audio loudness settings and a
 * startup timing report, and reschedules itself on the given Handler every second. Each run
 * gathers the readings into a PlaybackSample and compares it with the previous one, so the rows
 * and the lookup-step line are rebuilt only on change. The loop ends when the sheet is hidden or
 * the player source yields null, and something outside must post the runnable again to restart it.
 * The two formatter properties and statRow turn nullable readings into text, and the unavailable
 * text fills any missing value.
 */
package dev.prilaria.tv.player

import android.content.Context
import android.os.Handler
import android.view.View
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import audio.AudioSettings
import dev.prilaria.tv.R
import dev.prilaria.tv.content.ContentFilterState
import dev.prilaria.tv.content.Loudness
import dev.prilaria.tv.content.StreamTiming
import dev.prilaria.tv.ui.RowSheet
import dev.prilaria.tv.ui.RowItem
import kotlin.jvm.internal.Ref

/**
 * Keeps the stats rows ticking: polls the player once a second while the
 * overlay is showing, rebuilding the rows only when a sample actually
 * differs, and stops once the overlay is hidden.
 */
class StatsOverlayUpdater(
    private val overlay: RowSheet,
    private val playerSource: HandleSource<ExoPlayer?>,
    private val anchorView: View,
    private val audioSource: HandleSource<AudioSettings>,
    private val streamSource: HandleSource<StartupReport?>,
    private val title: String,
    private val context: Context,
    private val subtitle: String,
    private val handler: Handler,
    private val unavailableText: String
) : Runnable {
    /**
     * PlayerOverlayActions' shape: the sources are callbacks read on every run, and rows is not
     * read.
     */
    @Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
    constructor(
        overlay: RowSheet,
        playerSource: () -> Any?,
        rows: Ref.ObjectRef<Any?>,
        anchorView: View,
        audioSource: () -> Any?,
        streamSource: () -> Any?,
        title: String,
        context: Context,
        subtitle: String,
        handler: Handler,
        unavailableText: String,
    ) : this(
        overlay, HandleSource { playerSource() as ExoPlayer? }, anchorView,
        HandleSource { audioSource() as AudioSettings }, HandleSource { streamSource() as StartupReport? },
        title, context, subtitle, handler, unavailableText,
    )

    /**
     * The last sample rendered. It stays null until the first run builds the rows, which is why
     * the first pass ignores window visibility.
     */
    private var lastStats: PlaybackSample? = null

    override fun run() {
        // Returning here without reposting ends the one-second loop.
        if (!overlay.isShowing) return
        val player = playerSource.get() ?: return
        // After the first sample, only resample while the window is visible.
        if (lastStats == null || anchorView.windowVisibility == View.VISIBLE) {
            val format = player.videoFormat
            val videoSize = player.videoSize
            val audio = audioSource.get()
            // Prefers the codec string and falls back to the MIME type; both are null before a
            // video format is known.
            val codec = format?.codecs ?: format?.sampleMimeType
            val width = videoSize.width
            val height = videoSize.height
            // ensureUpdated brings the decoder counters up to date before the dropped-buffer count
            // is read. Without video decoder counters, the value is null and the drops row shows
            // the unavailable text.
            val droppedFrames = player.videoDecoderCounters?.let {
                it.ensureUpdated()
                it.droppedBufferCount
            }
            val buffered = player.totalBufferedDuration
            // An idle player or a negative buffered duration yields null, which shows as
            // unavailable rather than as a zero buffer.
            val bufferedMs =
                if (player.playbackState == Player.STATE_IDLE || buffered < 0L) null else buffered
            // One startup snapshot for the whole rebuild.
            val startup = streamSource.get()
            val loudness = audio.loudness as Loudness?
            val leveled = loudness?.let { if (!audio.leveling || it.decibels < 0f) 0f else it.decibels }
            val sample = PlaybackSample(
                codec, width, height, droppedFrames,
                bufferedMs, startup, loudness, leveled, audio.leveling
            )
            // Equality with the previous sample decides whether the rows are rebuilt; the timer
            // reposts either way.
            if (sample != lastStats) {
                lastStats = sample
                val stages = startup?.stages
                val lookup = startup?.lookup
                // Rows are built in a fixed order, and each uses its title resource as its id, so
                // a row keeps the same id across rebuilds.
                val rows = listOf(
                    statRow(
                        context,
                        unavailableText,
                        R.string.player_stat_codec,
                        codec
                    ),
                    statRow(
                        context,
                        unavailableText,
                        R.string.player_stat_resolution,
                        if (width > 0 && height > 0) {
                            context.getString(
                                R.string.player_stat_pixels,
                                width,
                                height
                            )
                        } else {
                            null
                        }
                    ),
                    statRow(
                        context,
                        unavailableText,
                        R.string.player_stat_drops,
                        droppedFrames?.let {
                            context.getString(R.string.player_stat_frames, it)
                        }
                    ),
                    statRow(
                        context,
                        unavailableText,
                        R.string.player_stat_buffer,
                        bufferedMs?.let {
                            // Milliseconds become seconds here, e.g. 2500 ms is passed as 2.5.
                            context.getString(R.string.player_stat_seconds, it / 1000.0)
                        }
                    ),
                    statRow(
                        context,
                        unavailableText,
                        R.string.player_stat_startup,
                        stages?.let { formatMs(context, it.streamMs + it.mediaMs) }
                    ),
                    statRow(
                        context,
                        unavailableText,
                        R.string.player_stat_lookup,
                        lookupText(stages, lookup)
                    ),
                    statRow(
                        context,
                        unavailableText,
                        R.string.player_stat_media,
                        stages?.let { formatMs(context, it.mediaMs) }
                    ),
                    // Loudness and leveling share one row.
                    statRow(
                        context,
                        unavailableText,
                        R.string.player_stat_loudness,
                        loudnessText(loudness, leveled, audio.leveling)
                    )
                )
                // Per-step timings of the lookup; a prefetched stream has none.
                val detail = if (lookup != null && lookup.source != ContentFilterState.PREFETCHED) {
                    // Wait and session timings always appear, then one entry per client in the
                    // map's iteration order, then the manifest time only when it is positive. The
                    // parts are joined with a middle dot and wrapped in the steps string.
                    buildList {
                        add(context.getString(R.string.player_stat_step_wait, lookup.waitMs))
                        add(context.getString(R.string.player_stat_step_session, lookup.sessionMs))
                        for ((client, ms) in lookup.clients) {
                            add(context.getString(R.string.player_stat_step_client, client, ms))
                        }
                        if (lookup.manifestMs > 0) {
                            add(
                                context.getString(
                                    R.string.player_stat_step_manifest,
                                    lookup.manifestMs
                                )
                            )
                        }
                    }.joinToString(" · ")
                        .let { context.getString(R.string.player_stat_steps, it) }
                } else {
                    null
                }
                // The fixed subtitle goes in the detail slot, and the step line, which may be
                // null, goes in the status slot.
                overlay.setContent(title, rows, subtitle = subtitle, note = detail)
            }
        }
        // Reposting happens even when nothing changed or the window is hidden, so sampling resumes
        // within a second of the window becoming visible again.
        handler.postDelayed(this, 1000)
    }

    /**
     * The lookup time, with how the stream was obtained: resolved fresh,
     * joined to a resolve already running, or prefetched.
     */
    private val StatsOverlayUpdater.lookupText: (StagePosition?, StreamTiming?) -> String?
        get() = { stages, lookup ->
            if (stages == null) {
                // Without stage timings there is no lookup time, and the row shows the unavailable
                // text.
                null
            } else if (lookup == null) {
                // Without lookup details, only the raw stream time is shown.
                formatMs(context, stages.streamMs)
            } else {
                // The when has no else branch and is used as an expression, so the compiler
                // requires it to cover every ContentFilterState value.
                val source = context.getString(
                    when (lookup.source) {
                        ContentFilterState.FRESH -> R.string.player_stat_lookup_fresh
                        ContentFilterState.INFLIGHT -> R.string.player_stat_lookup_joined
                        ContentFilterState.PREFETCHED -> R.string.player_stat_lookup_prefetched
                    }
                )
                context.getString(R.string.player_stat_lookup_from, stages.streamMs, source)
                    ?: formatMs(context, stages.streamMs)
            }
        }

    /**
     * Builds one sheet row; a null value shows as the unavailable text.
     */
    private fun statRow(
        context: Context,
        unavailableText: String,
        titleRes: Int,
        value: String?
    ) = RowItem(
        titleRes,
        context.getString(titleRes),
        value ?: unavailableText
    )

    /**
     * The measured loudness, with what leveling does about it.
     */
    private val StatsOverlayUpdater.loudnessText: (Loudness?, Float?, Boolean) -> String?
        get() = { loudness, leveled, leveling ->
            if (loudness == null) {
                null
            } else {
                val measured = context.getString(
                    if (loudness.atLeast) {
                        R.string.player_stat_loudness_at_least
                    } else {
                        R.string.player_stat_loudness_db
                    },
                    loudness.decibels
                )
                // A null leveled value counts as zero, which selects the kept wording when
                // leveling is on.
                val level = leveled ?: 0f
                // Leveling off wins over any measured level. A positive level uses the down
                // wording with that level, and zero uses the kept wording.
                val effect = when {
                    !leveling -> context.getString(R.string.player_stat_leveling_off)
                    level > 0f -> context.getString(
                        R.string.player_stat_leveling_down,
                        level
                    )
                    else -> context.getString(R.string.player_stat_leveling_kept)
                }
                // The measured value and the leveling effect are combined into one string for the
                // shared loudness row.
                context.getString(R.string.player_stat_loudness_effect, measured, effect)
            }
        }

    // Startup milestones are shown in milliseconds.
    private fun formatMs(context: Context, ms: Long): String =
        context.getString(R.string.player_stat_ms, ms)
}

/** The name the overlay actions use for this class. */
typealias StatsPanelUpdater = StatsOverlayUpdater
