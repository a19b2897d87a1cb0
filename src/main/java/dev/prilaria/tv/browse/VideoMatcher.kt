/*
 * Decides whether a feed card stands for the same video as a given one, or, optionally, for a
 * video from the same channel whose feedback owner matches.
 */
package dev.prilaria.tv.browse

import dev.prilaria.tv.content.Video

/**
 * Predicate matching cards that are the same video as [video] (by id) or, when
 * [matchChannel] is set and [channelId] is given, cards of that channel whose
 * feedback owner equals the one of [video].
 */
class VideoMatcher(
    val video: Video,
    val matchChannel: Boolean,
    val channelId: String,
) {
    /**
     * && binds tighter than ||, so an id match alone is enough; a card without feedback never
     * matches through the channel branch.
     */
    fun matches(card: Video): Boolean = card.id == video.id
        || matchChannel
        && !channelId.isBlank()
        && card.channelId == channelId
        && card.feedback?.let { it.owner == video.feedback?.owner } == true
}
