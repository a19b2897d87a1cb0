package dev.prilaria.tv.content

/**
 * The process-wide network state that NetworkMonitor keeps: its value counts the returns online,
 * so a failure that records it is retried once the network has come back since.
 */
object RetryPolicy {
    @JvmField
    val DEFAULT = RetryState()
}
