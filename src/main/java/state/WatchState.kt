package state

/**
 * In-memory watch positions by video id, shared by the video actions and the player. When a
 * position is dropped (history deletion), each listener is called with the video id.
 */
class WatchState {
    val positions = HashMap<String, Long>()
    val listeners = ArrayList<(String) -> Unit>()

    fun clear() {
        positions.clear()
    }
}
