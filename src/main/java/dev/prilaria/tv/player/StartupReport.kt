/*
 * Holds stage positions together with an optional stream timing.
 */
package dev.prilaria.tv.player

import dev.prilaria.tv.content.StreamTiming

data class StartupReport(val stages: StagePosition, val lookup: StreamTiming?)

/** PlayerOverlayActions' name for the startup stage timings. */
typealias StartupTick = StagePosition
