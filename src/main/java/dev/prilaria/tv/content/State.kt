/*
 * Bundles the loaded items with a load status and an optional failure kind.
 */
package dev.prilaria.tv.content

data class ItemsState(@JvmField val items: List<Any>, @JvmField val status: LoadState2, @JvmField val failure: ErrorKind?)
