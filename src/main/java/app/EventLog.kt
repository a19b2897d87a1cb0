package app

/**
 * Timing events of this run (for example how long the player took to get ready), kept in memory
 * for the diagnostics sheet; only the latest [CAPACITY] are kept.
 */
class EventLog {
    /** One event: who reported it ([client]), what happened ([code]) and how long it took. */
    class Event(val client: String, val code: String, val elapsedMs: Long?)

    private val events = ArrayDeque<Event>()

    fun record(tag: String, event: String, elapsedMs: Long) = synchronized(events) {
        if (events.size == CAPACITY) events.removeFirst()
        events.addLast(Event(tag, event, elapsedMs))
    }

    /** The kept events, oldest first. */
    fun entries(): List<String> = synchronized(events) { events.map { "${it.client} ${it.code} ${it.elapsedMs}ms" } }

    /** The kept events, oldest first, as the diagnostics code reads them. */
    val recentErrors: List<Event> get() = synchronized(events) { events.toList() }

    companion object {
        const val CAPACITY = 50
    }
}
