/*
 * Search result order; number is the value written into the search parameters.
 */
package dev.prilaria.tv.content

enum class SortOrder(val number: Int) {
    RELEVANCE(0),
    // FilterMenu shows this entry as "Upload date", so it sends the upload-date order (2), not rating (1).
    RATING(2),
    VIEW_COUNT(3),
}
