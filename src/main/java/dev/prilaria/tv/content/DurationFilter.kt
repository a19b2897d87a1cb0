/*
 * Search filter on the video length; number is the value written into the search parameters.
 */
package dev.prilaria.tv.content

enum class DurationFilter(val number: Int) {
    ANY(0),
    SHORT(1),
    MEDIUM(3),
    LONG(2),
}
