/*
 * Immutable selection snapshot; toString prints count, hasSelected and owner on one line.
 */
package dev.prilaria.tv.content.youtube

data class SelectionState(
    val count: Int,
    val hasSelected: Boolean,
    val owner: String?,
) {
    /** The names the account poll compares snapshots by. */
    val accountCount: Int get() = count
    val signedIn: Boolean get() = hasSelected
    val key: String? get() = owner

    override fun toString(): String = "Selection(count=$count, hasSelected=$hasSelected, owner=$owner)"
}
