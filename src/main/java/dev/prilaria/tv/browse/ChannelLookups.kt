/*
 * The channel lookups the channel pages of one repository share (DispatchLambda2 kind 4): the
 * channels the repository already knows, by id, and the callbacks waiting for a channel id, which
 * join one list per id.
 */
package dev.prilaria.tv.browse

import dev.prilaria.tv.content.Channel
import dev.prilaria.tv.content.youtube.YouTubeContentRepository

class ChannelLookups(val repository: YouTubeContentRepository) {
    val loaded: Map<String, Channel> get() = repository.channelRepository.playlistCovers
    val pending = HashMap<String, MutableList<Any?>>()

    /** The store the page reads; this object holds both parts. */
    val store: ChannelLookups get() = this

    fun putPending(channelId: String, waiting: MutableList<Any?>) {
        pending[channelId] = waiting
    }

    companion object {
        private val byRepository =
            java.util.WeakHashMap<YouTubeContentRepository, java.lang.ref.WeakReference<ChannelLookups>>()

        fun of(repository: YouTubeContentRepository): ChannelLookups =
            synchronized(byRepository) {
                byRepository[repository]?.get()
                    ?: ChannelLookups(repository).also { byRepository[repository] = java.lang.ref.WeakReference(it) }
            }
    }
}
