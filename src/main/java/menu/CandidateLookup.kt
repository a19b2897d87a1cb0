/*
 * The player's audio menu: the voices offered (options, also read as first) and the one shown as
 * current (also read as second and selected). TrackSelector.createAudioMenu fills it.
 */
package menu

import dev.prilaria.tv.player.TrackOption

class CandidateLookup {
    var options: List<TrackOption> = emptyList()
    lateinit var current: TrackOption

    val first: ArrayList<TrackOption> get() = ArrayList(options)
    val second: TrackOption get() = current
    val selected: TrackOption get() = current
}
