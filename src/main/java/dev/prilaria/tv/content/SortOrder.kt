/*
 * Search result order; number is the value written into the search parameters.
 */
package dev.prilaria.tv.content

enum class SortOrder(val number: Int) {
    RELEVANCE(0),
    RATING(1),
    VIEW_COUNT(3),
}
