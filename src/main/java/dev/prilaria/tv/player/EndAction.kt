/*
 * What happens when a queue item ends: the next item plays, or playback stops there.
 */
package dev.prilaria.tv.player

enum class EndAction {
    PLAY_NEXT,
    STOP,
}
