/*
 * The preloaded side of a quality switch, as PlaybackController reads it through its Preloader:
 * the preloaded candidate (a PlaybackItem with its stream and position) that stands in for the
 * playing stream once swapped in, and the hook run when it is ready. clear (also cancel) drops
 * the candidate, the preview and the restore timeout; rewind drops a preview aligned to the old
 * position.
 */
package dev.prilaria.tv.player

class PreloadQueue(private val switcher: QualitySwitcher) {
    var preloaded: PlaybackItem?
        get() = switcher.candidate as PlaybackItem?
        set(value) {
            switcher.candidate = value
        }

    /** False while the controls wait for a new stream's tracks. */
    var active: Boolean = false

    var onReady: (() -> Unit)? = null

    fun rewind() = switcher.stopPreview()

    fun clear() = switcher.reset()

    fun cancel() = clear()
}
