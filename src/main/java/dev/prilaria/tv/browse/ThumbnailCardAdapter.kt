/*
 * Feed adapter whose row mapper and card layout are both picked by kind. Kind 1 pairs
 * ResultMapper(14) with the playlist layout. Kind 2 pairs YoutubeMappingFunction(26) with the
 * video layout. Kind 0 pairs ChannelCardMapper.DEFAULT with the channel layout. Any other kind
 * pairs DEFAULT with the video layout.
 */
package dev.prilaria.tv.browse

import android.view.LayoutInflater
import android.view.ViewGroup
import dev.prilaria.tv.R
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.content.youtube.ImageLoader

/** 据 [kind] 选卡片布局:0 频道、1 播放列表、其余视频。 */
public class ThumbnailCardAdapter(
    public val thumbnails: ImageLoader,
    public val kind: Int,
) : FeedAdapter(
    when (kind) {
        1 -> app.mapping.ResultMapper(14)
        2 -> dev.prilaria.tv.content.youtube.YoutubeMappingFunction(26)
        else -> ChannelCardMapper.DEFAULT
    },
) {
    /** A card's click action, as the search page names it. */
    var onSelect: ((Any?, Any?) -> Any?)?
        get() = cardBinder
        set(value) { cardBinder = value }

    /** The menu key on a channel card: the channel's subscription popup. */
    var onSubscribe: ((Any?, Any?) -> Any?)?
        get() = metaBinder
        set(value) { metaBinder = value }

    /** Runs when a card takes focus. */
    var onMenu: ((Video) -> Any?)?
        get() = onRetry
        set(value) { onRetry = value }

    override fun createVideoHolder(
        inflater: LayoutInflater,
        group: ViewGroup,
    ): BaseCardHolder =
        when (kind) {
            0 ->
                ItemViewHolder(this, inflater.inflate(R.layout.item_channel_card, group, false))
            1 -> PlaylistViewHolder(this, inflater.inflate(R.layout.item_playlist_card, group, false)) as BaseCardHolder
            else ->
                ItemViewHolder(
                    this,
                    inflater.inflate(R.layout.item_video_card, group, false),
                    0.toByte(),
                )
        }
}
