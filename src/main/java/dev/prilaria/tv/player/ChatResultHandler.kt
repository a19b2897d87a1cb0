/*
 * Applies one live-chat poll result to a LiveChatController's shared buffer, removed-id set,
 * opened message and state, then repaints the overlay. The controller's connect creates one
 * handler per poll, carrying the counter value at that moment. Anything from an older poll, or
 * arriving while the sheet is hidden, is dropped without a repaint.
 */
package dev.prilaria.tv.player

import dev.prilaria.tv.content.FilterOptions
import dev.prilaria.tv.content.LiveMessage

/**
 * Completion callback for a live-chat poll.
 *
 * It checks [generation] first: a result from a poll that was superseded, or
 * that arrives after the overlay was closed, must not touch the overlay.
 */
internal class ChatResultHandler(
    private val generation: Int,
    private val controller: LiveChatController
) : (Result<FilterOptions>) -> Unit {
    override fun invoke(result: Result<FilterOptions>) {
        val c = controller
        if (generation != c.requestCounter || !c.overlay.isShowing) return
        result
            .onSuccess { options ->
                // Removed ids are recorded first, so a removed message is
                // not added back.
                val messages = c.messages
                val seenIds = c.seenIds
                @Suppress("UNCHECKED_CAST")
                seenIds.addAll(options.excluded as Set<String>)
                for (entity in options.filters as List<LiveMessage>) {
                    // Reassigning an existing key keeps its original place in the LinkedHashMap,
                    // so an updated message does not move to the newest end.
                    if (entity.id !in seenIds) messages[entity.id] = entity
                }
                // Removed messages leave the buffer.
                for (id in options.excluded) messages.remove(id)

                // A message opened on its own is closed once it is removed.
                val current = c.currentMessage
                if (current != null && current.id in seenIds) c.currentMessage = null

                // Both the removed-id set and the buffer are capped, oldest
                // entries first.
                while (seenIds.size > LiveChatController.SEEN_CAP) {
                    // Each pass takes the first element in insertion order and removes it through
                    // the iterator, dropping the oldest entry; e.g. with 125 ids, five passes
                    // leave the newest 120.
                    val oldest = seenIds.iterator()
                    oldest.next()
                    oldest.remove()
                }
                while (messages.size > LiveChatController.MESSAGE_CAP) {
                    val oldest = messages.entries.iterator()
                    oldest.next()
                    oldest.remove()
                }

                // Inexact options give ABSENT; exact ones give ENDED when enabled, otherwise
                // READY.
                c.state = when {
                    !options.exact -> ChatState.ABSENT
                    options.enabled -> ChatState.ENDED
                    else -> ChatState.READY
                }
            }
            .onFailure { c.state = ChatState.FAILED }
        c.renderChat(null)
    }
}
