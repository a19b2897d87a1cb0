package dev.prilaria.tv.content.youtube

import java.security.MessageDigest

/** The receiver of the DeArrow cache's key prefix (bound as DelegatingFunction kind 19). */
object CachePrefix {
    /** The first two bytes of the id's SHA-256 digest as four lowercase hex digits. */
    fun prefix(id: String): String {
        val hash = MessageDigest.getInstance("SHA-256").digest(id.toByteArray(Charsets.UTF_8))
        return "%02x%02x".format(hash[0].toInt() and 0xFF, hash[1].toInt() and 0xFF)
    }
}
