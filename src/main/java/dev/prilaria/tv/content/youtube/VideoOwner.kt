/*
 * Identifies an owner by id and revision; a null id hashes as zero.
 */
package dev.prilaria.tv.content.youtube

data class VideoOwner(val revision: Long, val id: String?) {
    override fun hashCode(): Int = (id?.hashCode() ?: 0) * 31 + revision.hashCode()

    override fun toString(): String = "Owner(id=$id, revision=$revision)"
}

/** The viewer the home feed's cached loader is run for (ActionLambda2 kind 17 hands it the owner). */
typealias AccountKey = VideoOwner
