/*
 * Supplies pages of channel content to a PagedList loader: kind 0 serves videos from a
 * RemoteContent, and any other kind serves playlists from a ResolvedContent. The pager calls it
 * with a page token and a completion callback. A token fetches that continuation page through the
 * channel source's pages, mapping items with VideoMapper.video or playlistOf. A null token serves
 * the first page, once from content already held and afterwards by reloading the channel.
 * loadedFlag is a shared Ref.BooleanRef, so whether the held page was served persists between
 * calls.
 */
package dev.prilaria.tv.browse

import app.lifecycle.backpress.ComponentFactory
import dev.prilaria.tv.ReferenceDispatcher
import dev.prilaria.tv.content.ContentItem
import dev.prilaria.tv.content.RemoteContent
import dev.prilaria.tv.content.ResolvedContent
import dev.prilaria.tv.content.youtube.VideoMapper
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.content.youtube.loadPage
import kotlin.jvm.internal.Ref

class ContentLoader(
    private val service: YouTubeContentRepository,
    private val channelId: String,
    private val loadedFlag: Ref.BooleanRef,
    private val source: ContentItem,
    private val pageNumber: Int,
    private val kind: Int,
) : (Any?, Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? =
        when (kind) {
            0 -> {
                val content = source as RemoteContent
                val pageToken = p1 as String?
                val done = p2 as (Any?) -> Any?
                if (pageToken != null) {
                    val channels = service.channelSource
                    channels.pages.loadPage(
                        pageToken,
                        done,
                        ReferenceDispatcher(
                            1,
                            channels.mapper,
                            VideoMapper::class.java,
                            "video",
                            "video(Lcom/dortevo/mediaserviceinterfaces/data/MediaItem;)Ldev/prilaria/tv/content/Video;",
                            28,
                        ),
                        null,
                        null,
                        ComponentFactory(15),
                    )
                } else {
                    // loadedFlag is set before done is called, so a later null token reloads from
                    // the service instead of serving the held page again.
                    if (!loadedFlag.element) {
                        // The first page is already part of the content, so hand it out directly.
                        loadedFlag.element = true
                        val firstPage = content.source
                        done(Result.success(firstPage))
                        NoopCanceller(0)
                    } else {
                        // Once the held page has been served, a null token reloads the channel by
                        // channelId, and pageNumber and the content go to BrowseFlowCallback.
                        service.loadChannel(
                            channelId,
                            BrowseFlowCallback(
                                done,
                                pageNumber,
                                content,
                                1,
                            ),
                        )
                    }
                }
            }
            else -> {
                // Same flow as above, but for playlists: items are mapped with playlistOf, and the
                // reload callback is built with 0 instead of 1.
                val content = source as ResolvedContent
                val pageToken = p1 as String?
                val done = p2 as (Any?) -> Any?
                if (pageToken != null) {
                    val channels = service.channelSource
                    channels.pages.loadPage(
                        pageToken,
                        done,
                        ReferenceDispatcher(
                            1,
                            channels.mapper,
                            VideoMapper::class.java,
                            "playlistOf",
                            "playlistOf(Lcom/dortevo/mediaserviceinterfaces/data/MediaItem;)Ldev/prilaria/tv/content/Playlist;",
                            24,
                        ),
                        null,
                        null,
                        ComponentFactory(16),
                    )
                } else {
                    if (!loadedFlag.element) {
                        // The first page is already part of the content, so hand it out directly.
                        loadedFlag.element = true
                        val firstPage = content.source
                        done(Result.success(firstPage))
                        NoopCanceller(0)
                    } else {
                        service.loadChannel(
                            channelId,
                            BrowseFlowCallback(
                                done,
                                pageNumber,
                                content,
                                0,
                            ),
                        )
                    }
                }
            }
        }
}
