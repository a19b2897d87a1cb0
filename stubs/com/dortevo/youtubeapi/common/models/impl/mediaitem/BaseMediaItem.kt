/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.common.models.impl.mediaitem

import com.dortevo.mediaserviceinterfaces.data.MediaItem

/** A card read from an InnerTube item renderer. */
open class BaseMediaItem(
    private val type: Int,
    private val videoId: String? = null,
    private val channelId: String? = null,
    private val playlistId: String? = null,
    private val title: String? = null,
    private val author: String? = null,
    private val secondTitle: String? = null,
    private val cardImageUrl: String? = null,
    private val badgeText: String? = null,
    private val live: Boolean = false,
    private val shorts: Boolean = false,
    private val durationMs: Long = 0,
    private val percentWatched: Int = 0,
    private val productionDate: String? = null,
    private val clickTrackingParams: String? = null,
    private val feedbackToken: String? = null,
    private val feedbackToken2: String? = null,
    private val feedbackEndpoint: MediaItem.FeedbackEndpoint? = null,
    private val reloadPageKey: String? = null,
    /** The view count line and the other short facts of the card, for PrilaRiaCardMetadata. */
    val viewsText: String? = null,
) : MediaItem {
    override fun getType() = type
    override fun getVideoId() = videoId
    override fun getChannelId() = channelId
    override fun getPlaylistId() = playlistId
    override fun getTitle() = title
    override fun getAuthor() = author
    override fun getSecondTitle(): CharSequence? = secondTitle
    override fun getCardImageUrl() = cardImageUrl
    override fun getBadgeText() = badgeText
    override fun isLive() = live
    override fun isShorts() = shorts
    override fun getDurationMs() = durationMs
    override fun getPercentWatched() = percentWatched
    override fun getProductionDate() = productionDate
    override fun getClickTrackingParams() = clickTrackingParams
    override fun getFeedbackToken() = feedbackToken
    override fun getFeedbackToken2() = feedbackToken2
    override fun getFeedbackEndpoint() = feedbackEndpoint
    override fun getReloadPageKey() = reloadPageKey

    class Feedback(private val panelId: String?, private val params: String?) : MediaItem.FeedbackEndpoint {
        override fun getPanelId() = panelId
        override fun getParams() = params
    }
}
