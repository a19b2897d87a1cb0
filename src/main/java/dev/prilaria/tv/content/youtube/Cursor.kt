/*
 * Value holder of an int type, an optional section string and an optional MediaGroup.
 */
package dev.prilaria.tv.content.youtube

import com.dortevo.mediaserviceinterfaces.data.MediaGroup

data class Cursor(
    val type: Int,
    val section: String?,
    val group: MediaGroup?,
)

/** The cursor under the name the feed pagers use. */
typealias PageCursor = Cursor
