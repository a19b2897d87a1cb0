/*
 * One subtitle option of the player's menu: a text track by its group and index, the label shown
 * for it and its language tag ("" when the track names none). TrackSelector builds the list with
 * createSubtitleMenu, whose first entry is null for "off".
 */
package dev.prilaria.tv.player

import androidx.media3.common.Tracks

class TextTrack(
    @JvmField val group: Tracks.Group,
    @JvmField val index: Int,
    @JvmField val label: String,
    language: String?,
) {
    @JvmField val language: String = language.orEmpty()

    /* ScriptHost kind 27 (the subtitle rows' value) reads selection.option.key and position: the track group's id and the index in it. */
    val selection: TextTrack get() = this
    val option: TextTrack get() = this
    val key: String get() = group.mediaTrackGroup.id
    val position: Int get() = index
}

/** ScriptHost's name for a subtitle option. */
typealias TrackChoice = TextTrack

/** The name TrackSelector and PlayerSelections use for a subtitle option. */
typealias ImageLoader = TextTrack
