package dev.prilaria.tv.content.youtube

import dev.prilaria.tv.player.PlaybackPlayer

/** A snapshot to publish and whether publishing it is forced. */
data class Publication(val snapshot: PlaybackPlayer, val force: Boolean) {
    val state: PlaybackPlayer get() = snapshot
}
