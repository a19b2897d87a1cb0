/*
 * Pairs an ownership flag with an optional saved flag; equal values hash equally.
 */
package dev.prilaria.tv.content.youtube

data class OwnedSavedState(val saved: Boolean?, val owned: Boolean) {
    override fun hashCode(): Int = owned.hashCode() * 31 + (saved?.hashCode() ?: 0)

    override fun toString(): String = "State(owned=$owned, saved=$saved)"
}
