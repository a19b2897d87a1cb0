package dev.prilaria.tv.content.youtube

/**
 * How one lounge event-stream call ended (PathParser's lounge reader, where it is imported as
 * StreamResult). DispatchTask kind 5 acts on the ordinal: a stream that ended after delivering
 * events is reopened on the same session after 350 ms, an interrupted one reconnects with a new
 * session, and a session the lounge no longer knows disconnects.
 */
enum class ConnectionOutcome {
    EOF,
    INTERRUPTED,
    SESSION_GONE,
}
