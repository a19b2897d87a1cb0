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
)
