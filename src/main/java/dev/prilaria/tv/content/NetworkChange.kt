/*
 * A change of network availability: the network was lost, or it came back.
 */
package dev.prilaria.tv.content

enum class NetworkChange {
    LOST,
    RESTORED,
}
