/*
 * The player's names for the repository's title overrides and for loading a queued video ahead.
 */
package dev.prilaria.tv.content.youtube

import dev.prilaria.tv.content.FocusMode
import dev.prilaria.tv.content.SessionCache
import dev.prilaria.tv.content.Video

/** The DeArrow title overrides the player resolves a video's shown title through. */
val YouTubeContentRepository.titles: SessionCache
    get() = deArrowService
val YouTubeContentRepository.titleResolver: SessionCache
    get() = deArrowService

/** VideoSelectionCallback's name for prefetch: the queue's newly selected video starts loading ahead. */
fun YouTubeContentRepository.showVideo(video: Video, mode: FocusMode?) = prefetch(video, mode)
