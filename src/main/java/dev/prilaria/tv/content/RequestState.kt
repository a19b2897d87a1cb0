/*
 * State of a shared stream request for one video when another playback asks for it: none yet,
 * still running, or already answered.
 */
package dev.prilaria.tv.content

enum class RequestState {
    NONE,
    RUNNING,
    ANSWERED,
}
