/*
 * State of the footer row after a feed's items: none, a loading row, a failed row with a retry
 * button, or a load-more button.
 */
package dev.prilaria.tv.browse

enum class LoadState {
    NONE,
    LOADING,
    FAILED,
    MORE,
}
