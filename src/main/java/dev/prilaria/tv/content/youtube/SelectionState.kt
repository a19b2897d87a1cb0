/*
 * Immutable selection snapshot; toString prints count, hasSelected and owner on one line.
 */
package dev.prilaria.tv.content.youtube

data class SelectionState(
    val count: Int,
    val hasSelected: Boolean,
    val owner: String?,
) {
    override fun toString(): String = "Selection(count=$count, hasSelected=$hasSelected, owner=$owner)"
}
