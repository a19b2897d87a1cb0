/*
 * Search filter on the upload date; number is the value written into the search parameters.
 */
package dev.prilaria.tv.content

enum class DateFilter(val number: Int) {
    ANY(0),
    HOUR(1),
    TODAY(2),
    WEEK(3),
    MONTH(4),
    YEAR(5),
}
