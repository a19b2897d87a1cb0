package dev.prilaria.tv.content.youtube

/**
 * How one lounge event-stream call ended (PathParser's lounge reader, where it is imported as
 * StreamResult). DispatchTask kind 5 acts on the ordinal: retry after 350 ms, reconnect, disconnect.
 */
enum class ConnectionOutcome {
    INTERRUPTED,
    EOF,
    SESSION_GONE,
}
