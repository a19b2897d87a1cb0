package dev.prilaria.tv.content

/** Where a stream lookup's result came from, under the name some callers use. */
typealias StreamSource = ContentFilterState
