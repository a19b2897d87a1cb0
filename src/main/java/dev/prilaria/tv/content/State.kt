/*
 * Bundles the loaded items with a load status and an optional failure kind.
 */
package dev.prilaria.tv.content

data class ItemsState(val items: List<Any>, val status: LoadState2, val failure: ErrorKind?)
