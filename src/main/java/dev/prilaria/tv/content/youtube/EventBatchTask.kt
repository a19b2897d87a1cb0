package dev.prilaria.tv.content.youtube

import okhttp3.Call

/**
 * One batch of lounge events read from the event stream, posted to the lounge handler by
 * PathParser's lounge reader. Only a call that is still the connection's back channel hands its
 * events on, so a batch from a replaced stream does nothing.
 */
class EventBatchTask(
    val owner: Any?,
    val call: Call,
    val session: LoungeSession,
    val screen: LoungeScreen,
    val events: List<Message2>,
    val kind: Int,
) : Runnable {
    override fun run() {
        val connection = session.connection ?: return
        if (connection.isActive() && connection.backChannel === call) {
            connection.handleEvents(screen, events)
        }
    }
}
