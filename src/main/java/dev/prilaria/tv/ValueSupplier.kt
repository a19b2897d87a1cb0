/*
 * A value read on each call, such as the player's seek step or whether a skip starts at the end.
 */
package dev.prilaria.tv

fun interface ValueSupplier {
    fun get(): Any?
}
