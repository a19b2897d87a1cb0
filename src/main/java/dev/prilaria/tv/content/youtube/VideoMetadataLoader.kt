/*
 * Loads one video's metadata through the repository and turns it into either a Channel (kind 0) or
 * a full VideoDetails (any other kind). Both paths cache the author image by channel id as a side
 * effect. The details path also removes duplicate suggestions and records a continuation cursor
 * for each suggestion group through the repository's suggestion state. It then cleans up the
 * chapters and parses the abbreviated like count.
 */
package dev.prilaria.tv.content.youtube

import dev.prilaria.tv.content.Channel
import dev.prilaria.tv.content.Chapter
import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.ContentPair
import dev.prilaria.tv.content.CountFormatter
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.content.VideoDetails
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.max

class VideoMetadataLoader(
    val repository: MediaItemRepository,
    val videoId: String,
    val kind: Int, // 0=fetchVideoChannel 1=fetchVideoDetails
) : (LoadScope, MetadataOwner) -> Any {
    override fun invoke(scope: LoadScope, owner: MetadataOwner): Any = when (kind) {
        0 -> {
            val meta = repository.fetchMetadata(scope, videoId, owner.endpoints)
            // The channel path needs an id that matches channelIdPattern and fails with
            // UNAVAILABLE otherwise. The details path below only checks that the id is not blank.
            val channelId = meta.channelId?.takeIf(MediaItemRepository.channelIdPattern::matches)
                ?: throw ContentException(ErrorKind.UNAVAILABLE)
            val authorImageUrl = meta.authorImageUrl
            if (authorImageUrl != null) {
                repository.cache.channelImages[channelId] = authorImageUrl
            }
            Channel(channelId, meta.author.orEmpty(), null, false, false)
        }

        else -> {
            val meta = repository.fetchMetadata(scope, videoId, owner.endpoints)
            val channelId = meta.channelId
            if (channelId != null && channelId.isNotBlank()) {
                val authorImageUrl = meta.authorImageUrl
                if (authorImageUrl != null) {
                    repository.cache.channelImages[channelId] = authorImageUrl
                }
            }
            val suggestionState = repository.suggestionState
            val suggestionGroups = meta.suggestions.orEmpty()
            // Flatten all suggestion groups, keeping the first video of each id
            val seenVideoIds = HashSet<String>()
            // Suggestions from all groups are merged into one list. Items the mapper cannot
            // convert are skipped, and a repeated video id is dropped after its first appearance.
            val suggestions = buildList {
                for (group in suggestionGroups) {
                    for (item in group.mediaItems.orEmpty()) {
                        val mapper = suggestionState.mapper
                        val video = VideoMapper.toVideoWithFeedback(mapper.stateId(), item!!)
                        if (video == null || !seenVideoIds.add(video.id)) continue
                        add(video)
                    }
                }
            }
            val seenPageKeys = HashSet<String>()
            // A branch is created only for a group whose nextPageKey is non-blank and has not
            // appeared in an earlier group, and the key is encoded before it is stored.
            // storeCursor gets the branch list even when it is empty.
            val groups = suggestionState.storeCursor(videoId, owner, suggestionGroups.mapNotNull { group ->
                val nextPageKey = group.nextPageKey
                    ?.takeIf { it.isNotBlank() && seenPageKeys.add(it) }
                nextPageKey?.let { BranchState(group, PageKeyCodec.encode(it)) }
            })
            // Blank titles are dropped and negative start times are clamped to 0. Chapters are
            // sorted by start, and a repeated title keeps only its earliest chapter. The list is
            // used only if at least two chapters remain, and live videos get none.
            val chapters = if (meta.isLive) emptyList() else meta.chapters.orEmpty()
                .mapNotNull { it.title?.trim()?.ifEmpty { null }?.let { t -> Chapter(t, max(it.startTimeMs, 0L)) } }
                .sortedBy(Chapter::startMs)
                .distinctBy(Chapter::title)
                .takeIf { it.size > 1 }.orEmpty()
            val video = Video(
                id = videoId,
                title = meta.title.orEmpty(),
                channel = meta.author.orEmpty(),
                channelId = channelId.orEmpty(),
                durationSec = if (meta.isLive) null else (meta.durationMs / 1000).toInt(),
                published = meta.publishedDate?.trim()?.ifEmpty { null },
            )
            // Parse an abbreviated like count such as "1,2K" or "3.4M" into a number
            val likeText = meta.likeCount?.trim().orEmpty()
            val likeMatch = CountFormatter.countPattern.find(likeText)
            val likeCount = if (likeMatch != null) {
                val number = likeMatch.groupValues[1]
                val suffix = likeMatch.groupValues[2]
                // A comma counts as a decimal separator only when there is no dot, a suffix is
                // present and the digits after the last comma are not exactly three. So "1,2K"
                // becomes 1.2 × 1000 = 1200. "1,234" has no suffix, so its comma is removed and
                // the result is 1234.
                val normalized = if (number.contains(',') && !number.contains('.') && suffix.isNotEmpty() &&
                    number.substringAfterLast(',').length != 3
                ) {
                    number.replace(',', '.')
                } else {
                    number.replace(",", "")
                }
                val decimal = normalized.toBigDecimalOrNull()
                if (decimal != null) {
                    val multiplier = when (suffix) {
                        "B", "b" -> 1000000000L
                        "K", "k" -> 1000L
                        "M", "m" -> 1000000L
                        "\u4e07", "\u842c", "\ub9cc" -> 10000L
                        "\u4ebf", "\u5104" -> 100000000L
                        else -> 1L
                    }
                    // Rounds half up to a whole count. For example, "3.45K" gives 3450 and
                    // "0.0005K" gives 1. An unparsable number gives a null like count.
                    decimal.multiply(BigDecimal(multiplier)).setScale(0, RoundingMode.HALF_UP).toLong()
                } else {
                    null
                }
            } else {
                null
            }
            VideoDetails(
                video = video,
                description = meta.description.orEmpty(),
                views = meta.viewCount,
                related = suggestions,
                chapters = chapters,
                likes = likeCount,
                rating = when {
                    // Without owner endpoints the like state is always NONE, whatever likeStatus
                    // says.
                    owner.endpoints == null -> ContentPair.NONE
                    meta.likeStatus == 1 -> ContentPair.LIKE
                    meta.likeStatus == 2 -> ContentPair.DISLIKE
                    else -> ContentPair.NONE
                },
                comments = meta.commentsKey?.takeIf(String::isNotBlank),
                relatedNext = groups,
            )
        }
    }
}

/** The task under the name the content repository builds it by. */
typealias VideoRequest = VideoMetadataLoader
