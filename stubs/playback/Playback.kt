// Stands in for the media3 internals the switch-task copy names under this package: stream
// metadata, a listener holder whose owner's listener gets load results, and a track selector's
// queue state.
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
