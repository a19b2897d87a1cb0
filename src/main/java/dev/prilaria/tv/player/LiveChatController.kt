/*
 * Owns the live-chat sheet for one video: its message buffer, removed-id set, opened message and
 * state, which each poll's ChatResultHandler updates before calling renderChat. connect bumps the
 * request counter, cancels any running poll, shows the loading state and starts a new poll through
 * the repository. The counter lets late callbacks be recognised and dropped. renderChat paints
 * either a single opened message or the newest-first list with a status line and, after a failure,
 * a retry row that calls connect again.
 */
package dev.prilaria.tv.player

import dev.prilaria.tv.R
import dev.prilaria.tv.content.LiveMessage
import dev.prilaria.tv.content.youtube.LiveChatPoller
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.content.youtube.liveChat
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.ui.RowItem
import dev.prilaria.tv.ui.RowSheet

/**
 * The overlay for live-stream chat.
 *
 * Poll failures are state: the sheet reads "failed" and offers a retry row.
 */
class LiveChatController(
    overlays: OverlayHost,
    private val youtubeStream: YouTubeContentRepository,
    private val videoId: String
) {
    private val context = overlays.context
    val overlay = RowSheet(overlays, 3)
    /** MainActivity's name for the chat's sheet. */
    val panel: RowSheet get() = overlay
    /**
     * Handle of the poll in flight, kept so connect can cancel it.
     */
    private var pendingRequest: LiveChatPoller? = null

    // One number per poll that has been started, and every callback carries the
    // number it was started under, so a stale result is ignored.
    var requestCounter = 0
    var state: ChatState = ChatState.LOADING
    /**
     * Insertion-ordered by id, so the first entry is the oldest; the handler trims from that end
     * and renderChat reverses the order.
     */
    val messages = LinkedHashMap<String, LiveMessage>()

    /**
     * The message opened on its own, or null while the list is shown.
     * Cleared when the feed reports it removed.
     */
    var currentMessage: LiveMessage? = null

    /**
     * Ids the feed reported as removed, so a later poll cannot add those
     * messages back. Capped at [SEEN_CAP], oldest first.
     */
    val seenIds = LinkedHashSet<String>()

    // Caps on the removed-id set and on the message buffer.
    companion object {
        // With at most 60 messages, a poll that brings 10 new ones into a full buffer drops the 10
        // oldest; removed ids are kept up to 120.
        const val SEEN_CAP = 120
        const val MESSAGE_CAP = 60
    }

    /**
     * (Re)starts polling; a poll still in flight is cancelled and its result
     * ignored.
     */
    fun connect() {
        // Incrementing before cancelling means any result of the old poll that still arrives fails
        // the generation check.
        requestCounter++
        pendingRequest?.cancel()
        pendingRequest = null
        state = ChatState.LOADING
        // The loading state is painted before the new poll starts, so the sheet reflects the
        // restart immediately.
        renderChat(null)
        val generation = requestCounter
        pendingRequest = youtubeStream.liveChat(videoId, ChatResultHandler(generation, this))
    }

    /** ContentChangeAction's name for connect. */
    fun connect2() = connect()

    /** Stops polling when the sheet closes; a result still on its way fails the counter check. */
    fun close() {
        requestCounter++
        pendingRequest?.cancel()
        pendingRequest = null
    }

    /* DispatchedAction's names (kinds 26 and 27): the poll counter, the poll in flight, the opened message and the repaint. */
    var generation: Int by ::requestCounter
    var request: LiveChatPoller?
        get() = pendingRequest
        set(value) {
            pendingRequest = value
        }
    var source: LiveMessage? by ::currentMessage
    fun reload(headline: String?) = renderChat(headline)

    /** Back on an opened message returns to the list; false when the list shows. */
    fun back(): Boolean {
        if (currentMessage == null) return false
        currentMessage = null
        renderChat(null)
        return true
    }

    /**
     * One painter for all states. [headline] is shown above the feed.
     */
    fun renderChat(headline: String?) {
        val live = currentMessage
        if (live != null) {
            // An opened message replaces the whole list, with its author as title and no status;
            // the list returns only after currentMessage is cleared.
            return overlay.setContent(
                live.author,
                listOf(RowItem(live.id, live.text)),
            )
        }
        val items = buildList {
            // Newest first.
            for (message in messages.values.toList().asReversed()) {
                add(
                    RowItem(
                        message.id,
                        context.getString(
                            R.string.player_chat_line,
                            message.author,
                            message.text
                        ),
                        onClick = {
                            currentMessage = message
                            renderChat(null)
                        }
                    )
                )
            }
            // On failure the feed offers a retry row.
            if (state == ChatState.FAILED) {
                // The retry row uses the FAILED state as its id and restarts polling through
                // connect.
                add(
                    RowItem(
                        ChatState.FAILED,
                        context.getString(R.string.retry),
                        icon = R.drawable.ic_retry,
                        onActivate = ::connect
                    )
                )
            }
        }
        // A ready feed only shows a status while it is empty.
        val status = when (state) {
            ChatState.LOADING -> R.string.player_chat_loading
            ChatState.READY -> if (messages.isEmpty()) R.string.player_chat_empty else null
            ChatState.ABSENT -> R.string.player_chat_absent
            ChatState.ENDED -> R.string.player_chat_ended
            ChatState.FAILED -> R.string.player_chat_failed
        }.let { if (it != null) context.getString(it) else null }
        // The headline is passed straight through; the handler and connect always repaint with
        // null.
        overlay.setContent(
            context.getString(R.string.player_live_chat),
            items,
            headerSub = headline,
            headerNote = status
        )
    }
}

/** PlayerMenuController names the panel it keeps over the player (the live chat) this way. */
typealias UpNextDialog = LiveChatController

/** MainActivity's name for taking the chat's sheet away. */
fun RowSheet.close() = dismiss()
