package dev.prilaria.tv.player

import dev.prilaria.tv.content.Loudness

/** Одно измерение состояния воспроизведения. */
data class Sample(
    val codec: String?,
    val width: Int,
    val height: Int,
    val dropped: Int?,
    val bufferedMs: Long?,
    val startup: StartupReport?,
    val loudness: Loudness?,
    val reductionDb: Float?,
    val leveling: Boolean,
)

/** The name StatsOverlayUpdater uses for this class. */
typealias PlaybackSample = Sample
