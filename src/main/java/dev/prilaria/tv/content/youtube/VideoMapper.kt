/*
 * Turns MediaItem cards into Channel, Playlist and Video content objects, and returns null
 * whenever a card lacks the id its target needs. The instance methods also store each card's image
 * URL in the ImageLoader maps under that same id, so image code can later find an avatar or cover
 * by id alone. toPlaylist also keeps the card itself in playlistItems. The companion functions use
 * no state, and toVideoWithFeedback builds on toVideo.
 */
package dev.prilaria.tv.content.youtube

import com.dortevo.mediaserviceinterfaces.data.MediaItem
import com.dortevo.youtubeapi.common.models.impl.mediaitem.PrilaRiaCardMetadata
import app.dispatch.DummyMediaDrm
import dev.prilaria.tv.DispatchSupplier
import dev.prilaria.tv.browse.TypedLruCache
import dev.prilaria.tv.content.Channel
import dev.prilaria.tv.content.PanelInfo
import dev.prilaria.tv.content.Playlist
import dev.prilaria.tv.content.Video
import java.util.Collections

/**
 * Translates model objects into content objects. It owns only cheap deterministic mapping plus
 * registry registration; it does not fetch images or call the network.
 *
 * @property imageLoader registry of image URLs shared with the image pipeline.
 */
class VideoMapper(
    val imageLoader: ImageLoader,
    val preferences: DispatchSupplier,
) {
    // Bounded, access-ordered caches.
    val playlistItems: MutableMap<String, MediaItem> =
        Collections.synchronizedMap(TypedLruCache(64, 0.75f, true, 5))
    val playlistCovers: MutableMap<String, Channel> =
        Collections.synchronizedMap(TypedLruCache(64, 0.75f, true, 4))

    /**
     * A null browseId returns null before anything is registered. Otherwise the avatar URL is
     * stored under that id, replacing any earlier one, and the name falls back from title to
     * author to an empty string.
     */
    fun toLockup(browseId: String?, card: MediaItem): Channel? {
        val id = browseId ?: return null
        card.cardImageUrl?.let { imageLoader.channelUrls[id] = it }
        return Channel(
            id = id,
            name = card.title ?: card.author.orEmpty(),
            subscribers = card.secondTitle?.toString(),
            live = false,
            hasNew = false,
        )
    }

    /**
     * Type 3 cards take their id from playlistId. Every other card takes the generic browse id
     * without its first two characters, so "XYabc" becomes "abc". A missing or empty result
     * returns null before anything is stored.
     */
    fun toPlaylist(m: MediaItem): Playlist? {
        val genericId = NodeUtils.playlistBrowseId(m)
        val id = when (m.type) {
            3 -> m.playlistId
            else -> genericId?.substring(2)
        }?.takeIf { it.isNotEmpty() } ?: return null

        // Registered only once the id is known.
        playlistItems[id] = m
        // The cover URL is keyed by the same id as playlistItems, so one id serves both lookups.
        m.cardImageUrl?.let { imageLoader.thumbnailUrls[id] = it }

        // videoCount keeps only the digits of the badge text, so "1,234 videos" gives 1234, and a
        // badge with no digits gives 0. channelId is left empty whenever a generic browse id
        // exists.
        return Playlist(
            id = id,
            title = m.title.orEmpty(),
            channel = m.author ?: m.secondTitle?.toString().orEmpty(),
            channelId = if (genericId != null) "" else m.channelId.orEmpty(),
            videoCount = m.badgeText?.filter(Char::isDigit)?.toString()?.toIntOrNull() ?: 0,
        )
    }

    /** The companion's mapping, called on a mapper instance by the bound references. */
    fun toVideo(m: MediaItem): Video? = VideoMapper.toVideo(m)

    /** The mapper's channel lockup under the name the search pages bind. */
    fun channelOf(m: MediaItem): Channel? = toLockup(m.channelId, m)

    // The names the media repository's tasks use: the current account id supplier, the playlist
    // cards by id, and the two mappings.
    val authKey: DispatchSupplier get() = preferences
    val ownerProvider: DispatchSupplier get() = preferences
    fun stateId(): String? = preferences.get() as String?
    fun authProvider(): Any? = preferences.get()
    fun keyProvider(): Any? = preferences.get()
    val mediaItems: MutableMap<String, MediaItem> get() = playlistItems
    /** The channel lockup last mapped for [id], shown until a fresh one loads. */
    fun cachedChannel(id: String): Channel? = playlistCovers[id]
    fun video(m: MediaItem): Video? = toVideo(m)
    /** A home-feed card as a video. */
    fun recommended(m: MediaItem): Video? = toVideo(m)
    /** A video carrying its feedback, with [key] as the click tracking (YouTubeParseFunction mode 7). */
    fun toEntry(key: Any?, m: MediaItem): Video? = toVideoWithFeedback(key as String?, m)
    fun playlistOf(m: MediaItem): Playlist? = toPlaylist(m)

    companion object {
                /**
                 * Returns null for cards with no video id and for types 2 and 3.
                 */
                fun toVideo(m: MediaItem): Video? {
            val id = m.getVideoId() ?: return null
            if (m.getType() == 2 || m.getType() == 3) return null
            // Live items get no duration, which also makes progress 0 and views null below.
            val durationSecs = m.durationMs.takeIf { !m.isLive }?.let { (it / 1_000).toInt() }
            val watchedPercent = m.getPercentWatched()
            val progress = durationSecs?.let {
                // Progress is the watched share of the duration, so 600 s at 25 gives 150 s.
                // Percentages outside 1..100 give 0. Multiplying as Long keeps long durations from
                // overflowing Int.
                if (watchedPercent in 1..100) (it.toLong() * watchedPercent / 100).toInt() else 0
            } ?: 0
            return Video(
                id = id,
                title = m.getTitle() ?: "",
                channel = PrilaRiaCardMetadata.channel(m) ?: "",
                channelId = m.getChannelId() ?: "",
                durationSec = durationSecs,
                published = m.getProductionDate()?.trim()?.takeIf(CharSequence::isNotEmpty)?.toString(),
                progressSec = progress,
                views = durationSecs?.let { PrilaRiaCardMetadata.views(m)?.trim()?.takeIf(CharSequence::isNotEmpty)?.toString() },
                cardFacts = PrilaRiaCardMetadata.lockupFacts(m)?.trim()?.takeIf(CharSequence::isNotEmpty)?.toString(),
                isShort = m.isShorts(),
                playbackTracking = m.getClickTrackingParams(),
            )
        }

                /**
                 * Returns the plain video when the click-tracking params are null or the
                 * owner-info builder returns null. Otherwise it returns a copy that carries the
                 * feedback.
                 */
                fun toVideoWithFeedback(clickTrackingParams: String?, card: MediaItem): Video? {
            val video = VideoMapper.toVideo(card) ?: return null
            if (clickTrackingParams == null) return video
            val feedbackToken = card.feedbackToken
            // The channel token is dropped when the video has no channel id.
            val channelFeedbackToken = card.feedbackToken2.takeUnless { video.channelId.isBlank() }
            // A PanelInfo is built only when both panelId and params are present and non-blank.
            // Anything else leaves channelPanel null.
            val channelPanel = card.feedbackEndpoint
                ?.let { it.panelId?.takeUnless { id -> id.isBlank() } to it.params?.takeUnless { p -> p.isBlank() } }
                ?.takeIf { (panelId, params) -> panelId != null && params != null }
                ?.let { (panelId, params) -> PanelInfo(panelId!!, params!!) }
            val feedback = DummyMediaDrm.createOwnerInfo(
                clickTrackingParams,
                feedbackToken,
                channelFeedbackToken,
                channelPanel,
            ) ?: return video
            return video.copy(feedback = feedback)
        }
}
}

// The names the content repository and the bound references use for this mapper.
typealias ChannelMapper = VideoMapper
typealias ConfigHolder = VideoMapper
