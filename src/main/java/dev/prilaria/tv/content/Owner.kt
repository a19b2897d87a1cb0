/*
 * Immutable owner value; equality covers both id and revision, so revisions differ.
 */
package dev.prilaria.tv.content

data class Owner(val id: String, val revision: Long) {
    /** The account id under the name the library requests read it by. */
    val accountId: String get() = id

    /** Built by the callers that hold the revision first. */
    constructor(revision: Long, id: String) : this(id, revision)
}

/** An owner as the subject of a library request. */
typealias LibraryRequest = Owner
