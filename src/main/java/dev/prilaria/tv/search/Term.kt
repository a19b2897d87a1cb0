package dev.prilaria.tv.search

/** A search term; [history] marks one taken from the saved history. */
data class SearchTerm(val text: String, val history: Boolean)

typealias Term = SearchTerm
