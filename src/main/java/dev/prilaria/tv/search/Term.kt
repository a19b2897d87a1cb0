package dev.prilaria.tv.search

/** A search term; [history] marks one taken from the saved history. */
data class Term(val text: String, val history: Boolean)
