/*
 * Builds the subscribed-channel list, each entry holding a channel id, its item and a live flag.
 * The web guide is tried first. When it has subscription sections, its media items are mapped, and
 * channels marked live in either section are flagged through collectLiveChannelIds. Otherwise the
 * TV subscriptions browse is read, and a channel id is decoded from the params of every tab after
 * the first. Null means the TV reply did not have the expected shape, while an empty list is a
 * valid answer.
 */
package dev.prilaria.tv.content.youtube

import com.dortevo.googlecommon.common.helpers.RetrofitHelper
import com.dortevo.mediaserviceinterfaces.data.MediaItem
import com.dortevo.youtubeapi.browse.v2.BrowseApi
import com.dortevo.youtubeapi.browse.v2.BrowseApiHelper
import com.dortevo.youtubeapi.browse.v2.gen.GuideItem
import com.dortevo.youtubeapi.browse.v2.gen.getBrowseId
import com.dortevo.youtubeapi.browse.v2.gen.getCollapsibleSubs
import com.dortevo.youtubeapi.browse.v2.gen.getFirstSubs
import com.dortevo.youtubeapi.browse.v2.gen.getParams
import com.dortevo.youtubeapi.browse.v2.gen.getTabs
import com.dortevo.youtubeapi.browse.v2.gen.isLive
import com.dortevo.youtubeapi.common.helpers.PostDataHelper
import com.dortevo.youtubeapi.common.models.impl.mediagroup.GuideMediaGroup
import com.dortevo.youtubeapi.common.models.impl.mediagroup.MediaGroupOptions
import com.dortevo.youtubeapi.common.models.impl.mediaitem.TabMediaItem
import okio.ByteString.Companion.decodeBase64
import java.io.IOException
import java.net.URLDecoder
import java.util.ArrayList
import java.util.HashSet

class SubscriptionListLoader {
    val browseApi: BrowseApi = RetrofitHelper.create(BrowseApi::class.java)

    @Throws(IOException::class)
    fun loadSubscriptions(): List<MediaItemHolder>? {
        val query = PostDataHelper.createQueryWeb("")
        // run is inline, so each return inside it leaves loadSubscriptions itself, and a usable
        // guide never reaches the TV request.
        run {
            val guide = browseApi.getGuideResult(query).execute()
            if (guide.isSuccessful) {
            val guideResult = guide.body()
            if (guideResult != null) {
                val firstSubs = guideResult.getFirstSubs()
                val moreSubs = guideResult.getCollapsibleSubs()
                // A successful guide with a null body or no subscription sections also falls
                // through to the TV path.
                if (firstSubs != null || moreSubs != null) {
                    val mediaGroup = GuideMediaGroup(
                        guideResult,
                        MediaGroupOptions.create(12, null),
                        0
                    )
                    val mediaItems = mediaGroup.mediaItems
                    if (mediaItems == null) {
                        // An empty list here, unlike null, ends the lookup without trying the TV
                        // path.
                        return emptyList()
                    }

                    // channels whose guide entry is marked live
                    val liveChannelIds = HashSet<String>()
                    collectLiveChannelIds(firstSubs, liveChannelIds)
                    collectLiveChannelIds(moreSubs, liveChannelIds)
                    // Items without a channel id are dropped; the live flag is a set lookup.
                    return mediaItems.mapNotNull { item: MediaItem ->
                        item.channelId?.let { id ->
                            MediaItemHolder(
                                id,
                                item,
                                liveChannelIds.contains(id)
                            )
                        }
                    }
                }
            }
        } else {
            // guide not available: fall through to the TV path
            guide.errorBody()?.close()
        }
    }

        // TV subscriptions are the tabs of the FEsubscriptions browse after
        // the first one.
        val tvResult = browseApi.getBrowseResultTV(
            BrowseApiHelper.getSubscriptionsQuery(MediaGroupOptions.create(12, null).clientTV)
        ).execute()
        if (!tvResult.isSuccessful) {
            tvResult.errorBody()?.close()
            return null
        }
        val browseResult = tvResult.body()
        val tabs = browseResult?.getTabs()
        if (tabs.isNullOrEmpty()) return null
        // tab 0 must be the subscriptions tab itself, without params
        val firstTab = tabs[0]
        // The first tab is only validated, never listed. Unless it is FEsubscriptions with null
        // params, the whole result is null.
        if ("FEsubscriptions" != firstTab.getBrowseId() ||
            firstTab.getParams() != null
        ) {
            return null
        }
        val holders = ArrayList<MediaItemHolder>(tabs.size - 1)
        val seen = HashSet<String>()
        for (i in 1 until tabs.size) {
            val tab = tabs[i]
            val browseId = tab.getBrowseId()
            // tabs with neither browseId nor thumbnail are skipped
            if (browseId == null && tab.thumbnail == null) continue
            // A tab with a thumbnail but no browseId fails this test and voids the result instead
            // of being skipped.
            if ("FEsubscriptions" != browseId) return null
            // channel tabs carry the channel id base64-encoded in their
            // params, after a fixed prefix
            val params = tab.getParams()
            val channelId: String? = run {
                if (params == null) return@run null
                val decoded = try {
                    // Decoding runs only when a percent sign is present. A malformed escape gives
                    // a null id, which voids the whole list.
                    if (params.contains('%')) URLDecoder.decode(params, "UTF-8") else params
                } catch (e: IllegalArgumentException) {
                    return@run null
                }
                val bytes = decoded.decodeBase64() ?: return@run null
                val prefix = YouTubeConstants.defaultFormat
                // Exactly 24 bytes must follow the prefix, and as UTF-8 they must match
                // CHANNEL_ID_PATTERN.
                if (bytes.size != prefix.size + 24 || !bytes.startsWith(prefix)) return@run null
                val id = bytes.substring(prefix.size).utf8()
                if (YouTubeConstants.channelIdPattern.matches(id)) id else null
            }
            // One tab whose id cannot be decoded voids the whole list rather than being dropped.
            if (channelId == null) return null
            // A repeated id keeps its first holder, so tabs for A, A and B give [A, B].
            if (seen.add(channelId)) {
                holders.add(
                    MediaItemHolder(channelId, TabMediaItem(tab, 12), false)
                )
            }
        }
        return holders
    }

    companion object {
        /**
         * Adds the browseId of each item whose isLive() is true. Null lists, null items and a null
         * flag all count as not live, and the set merges repeats across both sections.
         */
        fun collectLiveChannelIds(
            items: List<GuideItem?>?,
            out: HashSet<String>
        ) {
            if (items == null) return
            for (item in items) {
                if (item == null || item.isLive() != true) continue
                item.getBrowseId()?.let { out.add(it) }
            }
        }
    }
}
