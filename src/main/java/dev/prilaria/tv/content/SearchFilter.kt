/*
 * Holds the chosen search filters and counts how many differ from their defaults.
 */
package dev.prilaria.tv.content

data class SearchFilter(val uploaded: SortOrder,
                        val duration: DateFilter,
                        val features: Set<Any>,
                        val sort: DurationFilter) {
    /**
     * Each non-default criterion adds one, so ANY, ANY, one feature and RELEVANCE gives 1; the
     * maximum is 4.
     */
    val activeCount: Int get() = listOf(uploaded != SortOrder.ANY,
                                        duration != DateFilter.ANY,
                                        features.isNotEmpty(),
                                        sort != DurationFilter.RELEVANCE).count { it }

    companion object {
        /**
         * Its activeCount is 0.
         */
        val DEFAULT = SearchFilter(SortOrder.ANY, DateFilter.ANY, emptySet(), DurationFilter.RELEVANCE)
    }
}
