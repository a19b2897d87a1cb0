/*
 * Builds cache keys such as 3/guest/abc, with guest standing in for a null id.
 */
package dev.prilaria.tv.content.youtube

data class LookupOwner(
    val revision: Long,

    @JvmField val id: String?,
) {
    fun cacheKey(videoId: String): String = "$revision/${id ?: "guest"}/$videoId"

    /** [cacheKey] under the name the prefetcher keys its entries by. */
    fun keyFor(videoId: String): String = cacheKey(videoId)
    fun requestKey(videoId: String): String = cacheKey(videoId)
}

