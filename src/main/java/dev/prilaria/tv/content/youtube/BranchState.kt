/*
 * Holds one continuation branch as an immutable value that PageLoaderFunction replaces with a new
 * copy after each fetched page.
 */
package dev.prilaria.tv.content.youtube

import com.dortevo.mediaserviceinterfaces.data.MediaGroup

/** State for a single nested continuation branch. Immutable: each fetched
  * page produces a new [BranchState] rather than mutating in place.
  */
data class BranchState(
    /** The most recently fetched group in this branch. Drive
     * `continueGroup(group)` to fetch the next page. */
    val group: MediaGroup,
    /** Every continuation key already fetched in this branch; a key seen
     * before ends the branch. */
    val seen: Set<String?>,
) {
    /**
     * Prints under the label Branch instead of the data class's default BranchState name.
     */
    override fun toString(): String = "Branch(group=$group, seen=$seen)"
}

/** The seen set a new branch starts with: the key of the page it will fetch next. */
object PageKeyCodec {
    fun encode(pageKey: String): Set<String?> = setOf(pageKey)
}
