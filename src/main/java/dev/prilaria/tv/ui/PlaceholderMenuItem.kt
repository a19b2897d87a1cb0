package dev.prilaria.tv.ui

/** Key of the [index]th empty row a sheet shows while its real rows load. */
data class PlaceholderMenuItem(val index: Int)
