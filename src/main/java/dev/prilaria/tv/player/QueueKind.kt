/*
 * Whether the queue plays a single video (with related videos) or a playlist.
 */
package dev.prilaria.tv.player

enum class QueueKind {
    SINGLE,
    PLAYLIST,
}
