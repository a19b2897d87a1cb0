/*
 * Bundles a content source, player clients and three long timing values.
 */
package dev.prilaria.tv.content

data class StreamTiming(
    val source: ContentFilterState,
    val waitMs: Long,
    val sessionMs: Long,
    val clients: List<PlayerClient>,
    val manifestMs: Long,
) {
    // The names the stream source reads the phases by.
    val waitDurationMs: Long get() = waitMs
    val sessionLookupMs: Long get() = sessionMs
    val parts: List<PlayerClient> get() = clients
    val manifestLookupMs: Long get() = manifestMs
}
