/*
 * Takes the details of the video the player opened: its chapters go to the player's segments
 * (chapter label, sheet and keys read them), and for a single video played without related items
 * its related videos join the queue after it, so autoplay can go on to them.
 */
package dev.prilaria.tv.content.youtube

import dev.prilaria.tv.content.Chapter
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.content.VideoDetails
import dev.prilaria.tv.player.PlaybackController
import dev.prilaria.tv.player.PlaybackSession

class DetailsHandler(
    private val controller: PlaybackController,
    private val video: Video,
    private val loadRelated: Boolean,
    private val session: PlaybackSession,
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        val details = value as? VideoDetails ?: return Unit
        // An answer for a video or session that is no longer playing is dropped.
        if (controller.session !== session || details.video.id != video.id) return Unit
        controller.segments.chapters = details.chapters.filterIsInstance<Chapter>()
        if (loadRelated && details.related.isNotEmpty()) {
            session.queue.appendRelated(details.related)
            session.relatedSupplied = true
            controller.refreshQueueButtons(true)
        }
        controller.refreshControls()
        return Unit
    }
}
