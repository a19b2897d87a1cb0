/*
 * Keeps one audio voice's tracks within a track group. hasSelectedTrack reads group.e at every
 * index on each access, so each index must lie inside it.
 */
package dev.prilaria.tv.player

/** One audio voice option: its track group, the indices of its tracks in that group, and a label.
 *  [hasSelectedTrack] is true when any of those tracks is selected. */
class TrackOption(
    val voice: AudioVoice,
    val group: androidx.media3.common.Tracks.Group,
    val indices: List<Int>,
    val label: String?,
) {
    val hasSelectedTrack: Boolean
        get() = indices.any { group.isTrackSelected(it) }

    /** TrackSelector's and PlayerSelections' names for voice. */
    val candidate: AudioVoice
        get() = voice
    val raw: AudioVoice
        get() = voice

    /** PlaybackController's name for the voice's language. */
    val language: String?
        get() = voice.language
}

/** PlaybackController's name for hasSelectedTrack. */
fun TrackOption.isSelected(): Boolean = hasSelectedTrack
