/*
 * One subtitle track: where to fetch it, its language tag and the text shown for it.
 */
package dev.prilaria.tv.content

data class SubtitleTrack(val uri: String, val label: String, val kind: String)

/** The subtitle track under the name some callers use. */
typealias MediaSource = SubtitleTrack
