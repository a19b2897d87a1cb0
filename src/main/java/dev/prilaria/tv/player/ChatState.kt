/*
 * The state of the live chat overlay: loading, running (READY), no chat for the stream, chat
 * ended, or the fetch failed; LiveChatController shows a status line for each but READY with
 * messages.
 */
package dev.prilaria.tv.player

enum class ChatState {
    LOADING,
    READY,
    ABSENT,
    ENDED,
    FAILED,
}
