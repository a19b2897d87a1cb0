package dev.prilaria.tv

import com.dortevo.mediaserviceinterfaces.data.MediaItem
import dev.prilaria.tv.browse.VideoDetailPage
import dev.prilaria.tv.content.ChannelNavigator
import dev.prilaria.tv.content.ItemsState
import dev.prilaria.tv.content.PagingController
import dev.prilaria.tv.content.youtube.VideoMapper
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * A bound one-argument function reference; [kind] picks the receiver method the reference names
 * (the name and signature go to the superclass for reflection and equality).
 */
class ReferenceDispatcher(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    val kind: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, 0), (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? = when (kind) {
        14 -> (receiver as VideoDetailPage).showRelated(p1 as ItemsState)
        20 -> (receiver as ChannelNavigator).decode(p1 as String)
        21 -> (receiver as PagingController).onFirst(p1)
        22 -> (receiver as PagingController).onNext(p1)
        24 -> (receiver as VideoMapper).toPlaylist(p1 as MediaItem)
        // 23 and 28: "video", the mapper's video conversion.
        else -> VideoMapper.toVideo(p1 as MediaItem)
    }
}
