/*
 * The home page's category tabs. The declaration order is the default tab order, and the
 * ordinal picks each tab's feed loader.
 */
package dev.prilaria.tv.content

enum class ContentCategory {
    RECOMMENDED,
    LIVE,
    MUSIC,
    GAMING,
    NEWS,
    SPORTS,
    PODCAST;

    companion object {
        /** The podcasts tab under the name some callers use. */
        @JvmField
        val PODCASTS = PODCAST
    }
}

/** The home tab category under the name some callers use. */
typealias Category = ContentCategory
typealias FeedType = ContentCategory
