/*
 * Where a stream lookup's result came from: a fresh request, a request already in flight that
 * was joined, or a prefetch.
 */
package dev.prilaria.tv.content

enum class ContentFilterState {
    FRESH,
    INFLIGHT,
    PREFETCHED,
}
