/*
 * Holds the chosen search filters and counts how many differ from their defaults.
 */
package dev.prilaria.tv.content

data class SearchFilter(val uploaded: DateFilter,
                        val duration: DurationFilter,
                        val features: Set<Any>,
                        val sort: SortOrder) {
    /**
     * Each non-default criterion adds one, so ANY, ANY, one feature and RELEVANCE gives 1; the
     * maximum is 4.
     */
    val activeCount: Int get() = listOf(uploaded != DateFilter.ANY,
                                        duration != DurationFilter.ANY,
                                        features.isNotEmpty(),
                                        sort != SortOrder.RELEVANCE).count { it }

    /** A search feature filter; number is its field in the search parameters. */
    enum class Feature(val number: Int) {
        LIVE(8),
        UHD_4K(14),
        HDR(25),
        SUBTITLES(5),
        CREATIVE_COMMONS(6),
    }

    companion object {
        /**
         * Its activeCount is 0.
         */
        val DEFAULT = SearchFilter(DateFilter.ANY, DurationFilter.ANY, emptySet(), SortOrder.RELEVANCE)
    }
}
