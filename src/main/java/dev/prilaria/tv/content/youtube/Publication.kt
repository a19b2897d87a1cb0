package dev.prilaria.tv.content.youtube

import dev.prilaria.tv.player.PlaybackSnapshot

/** A snapshot to publish and whether publishing it is forced. */
data class Publication(val snapshot: PlaybackSnapshot, val force: Boolean) {
    val state: PlaybackSnapshot get() = snapshot
}
