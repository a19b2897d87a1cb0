/*
 * Immutable record compared by all three fields; toString prints them under the name Cursor.
 */
package dev.prilaria.tv.content.youtube

/** Stored browse cursor: the video, the owner it was minted for and its branches. */
data class BranchCursor(val videoId: String, val owner: VideoOwner, val branches: List<Any>) {
    override fun toString(): String = "Cursor(videoId=$videoId, owner=$owner, branches=$branches)"
}
