/*
 * PlaybackController's and PlayerCallbackAdapter's names for the repository's title overrides.
 */
package dev.prilaria.tv.content.youtube

import dev.prilaria.tv.content.SessionCache

/** The DeArrow title overrides the player resolves a video's shown title through. */
val YouTubeContentRepository.titles: SessionCache
    get() = deArrowService
val YouTubeContentRepository.titleResolver: SessionCache
    get() = deArrowService
