/*
 * Phase of the phone-cast (lounge) connection: off, connecting, reconnecting after a drop,
 * waiting for a phone to pair, or connected to at least one phone.
 */
package dev.prilaria.tv.content

enum class ConnectionState {
    OFF,
    CONNECTING,
    RECONNECTING,
    WAITING,
    CONNECTED,
}

/** The phone-cast phase under the name some callers use. */
typealias CastState = ConnectionState
