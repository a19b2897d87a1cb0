/*
 * Why a video is prefetched: it got focus in a list, its details page opened, or it plays next.
 */
package dev.prilaria.tv.content

enum class FocusMode {
    FOCUS,
    DETAILS,
    UP_NEXT,
}
