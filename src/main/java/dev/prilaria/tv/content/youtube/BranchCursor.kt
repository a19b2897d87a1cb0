/*
 * Immutable record compared by all three fields; toString prints them under the name Cursor.
 */
package dev.prilaria.tv.content.youtube

/** Stored browse cursor: the video, the owner it was minted for and its branches. */
data class BranchCursor(val videoId: String, val owner: VideoOwner, val branches: List<BranchState>) {
    override fun toString(): String = "Cursor(videoId=$videoId, owner=$owner, branches=$branches)"
}

/** A video's stored watch-next branches, under the names the page loader reads them by. */
typealias CachedBranches = BranchCursor
val BranchCursor.requestKey: String get() = videoId
val BranchCursor.snapshot: VideoOwner get() = owner

/** The owner a page load was made for. */
typealias LoadSnapshot = VideoOwner
val VideoOwner.accountId: String? get() = id
