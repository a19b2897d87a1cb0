/*
 * Pairs a media group with an optional owner string as value data.
 */
package dev.prilaria.tv.content.youtube

import com.dortevo.mediaserviceinterfaces.data.MediaGroup

/** The continuation under the name its readers import. */
typealias ContinuationKey = Continuation

data class Continuation(
    val group: MediaGroup,
    val owner: String?,
)
