package app

/**
 * Timing events of this run (for example how long the player took to get ready), kept in memory
 * for the diagnostics sheet; only the latest [CAPACITY] are kept.
 */
class EventLog {
    private val events = ArrayDeque<String>()

    fun record(tag: String, event: String, elapsedMs: Long) = synchronized(events) {
        if (events.size == CAPACITY) events.removeFirst()
        events.addLast("$tag $event ${elapsedMs}ms")
    }

    /** The kept events, oldest first. */
    fun entries(): List<String> = synchronized(events) { events.toList() }

    companion object {
        const val CAPACITY = 50
    }
}
