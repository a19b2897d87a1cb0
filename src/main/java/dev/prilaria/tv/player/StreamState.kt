/*
 * Per-stream flags: ready starts true and busy starts false.
 */
package dev.prilaria.tv.player

import dev.prilaria.tv.content.StreamInfo

/** Playback flags kept for one stream. */
class StreamState(val stream: StreamInfo) {
    var ready: Boolean = true
    var busy: Boolean = false

    /** QualitySwitcher's names: upgrades stay allowed while ready; busy once the preload path ran. */
    var upgradeAllowed: Boolean
        get() = ready
        set(value) {
            ready = value
        }
    var startupSwitched: Boolean
        get() = busy
        set(value) {
            busy = value
        }
}
