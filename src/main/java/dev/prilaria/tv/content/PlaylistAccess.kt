/*
 * What the signed-in account may do with a playlist: it owns it, may save it, has saved it,
 * or may only read it.
 */
package dev.prilaria.tv.content

enum class PlaylistAccess {
    OWNED,
    SAVE,
    SAVED,
    READ_ONLY;

    companion object {
        /** A playlist of another account that can be saved, under the name some callers use. */
        @JvmField
        val FOREIGN = SAVE
    }
}
