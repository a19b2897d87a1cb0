/*
 * Skippable segment categories of the crowd-sourced segment service; key is the category name in
 * its API and in the stored settings.
 */
package dev.prilaria.tv.content

enum class SegmentCategory(val key: String) {
    SPONSOR("sponsor"),
    SELF_PROMO("selfpromo"),
    INTERACTION("interaction"),
    INTRO("intro"),
    OUTRO("outro"),
    PREVIEW("preview"),
    FILLER("filler"),
    MUSIC_OFF_TOPIC("music_offtopic"),
    HIGHLIGHT("poi_highlight");

    companion object {
        /** The category whose key is [key], or null for an unknown or null key. */
        @JvmStatic
        fun fromKey(key: String?): SegmentCategory? = entries.firstOrNull { it.key == key }

        @JvmStatic
        fun findByKey(key: String): SegmentCategory? = fromKey(key)
    }
}
