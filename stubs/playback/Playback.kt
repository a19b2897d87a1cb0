// Stands in for the media3 internals the switch-task copy names under this package: stream
// metadata, a listener holder whose owner's listener gets load results, a track selector's queue
// state, and the lookup of the queue's current track.
package playback

import app.dispatch.LoadCallback

class MediaMetadata

class PlaybackListenerHolder(val owner: Owner) {
    class Owner(val listener: LoadCallback)
}

interface TrackSelector {
    val selection: Selection

    interface Selection {
        val queueState: QueueState
        val player: Player
    }

    interface QueueState {
        var queue: Any?
        var playing: Any?
        var reading: Any?
        var current: Any?
        val period: Any?
        fun refreshSelection(state: Any?)
    }

    interface Player {
        fun currentState(): Any?
    }
}

object TrackSelectionState {
    /** The playing track while the queue holds it, else the queue's first track. */
    @JvmStatic
    fun findCurrent(player: TrackSelector.Player, queue: List<*>?, playing: Any?, period: engine.NodeUtils): Any? =
        if (playing != null && queue?.contains(playing) == true) playing else queue?.firstOrNull()
}
