/*
 * Groups three three-argument callbacks in one class with a single captured object; caseIndex
 * picks the branch and what the capture is cast to. One branch starts playback from video details.
 * One drives a PlayerSeekController when a content pair changes for an awaited id. One keeps a
 * library page's liked section in step with a video's from/to content pair. invoke always returns
 * Unit.
 */
package dev.prilaria.tv

import dev.prilaria.tv.browse.PlayerSeekController
import dev.prilaria.tv.content.ContentPair
import dev.prilaria.tv.content.LoadState2
import dev.prilaria.tv.content.VideoDetails
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.library.LibraryPage
import dev.prilaria.tv.player.ItemRequest
import dev.prilaria.tv.player.PlaybackQueue

// Three-argument callbacks sharing a single class; caseIndex selects the behaviour.
class BinaryDispatchLambda(val caseIndex: Int, val captured: Any?) :
    (Any?, Any?, Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(arg1: Any?, arg2: Any?, arg3: Any?): Any? {
        when (caseIndex) {
            0 -> {
                val activity = captured as MainActivity
                val details = arg1 as VideoDetails
                val startMs = arg2 as Long
                val fromAutoplay = arg3 as Boolean
                // Builds a one-video queue from the details, starts at startMs and passes the
                // details themselves as period.
                activity.startPlayback(
                    ItemRequest(
                        queue = PlaybackQueue(details.video),
                        startMs = startMs,
                        period = details,
                    ),
                    fromAutoplay = fromAutoplay,
                )
            }
            1 -> {
                // Only for the awaited id while the controller is not already pending.
                val controller = captured as PlayerSeekController
                val id = arg1 as String
                val unused = arg2 as ContentPair
                val to = arg3 as ContentPair
                // The id must equal the controller's handler value, nothing may be pending, and
                // playerView must already be set. Only the new pair is used; arg2 is ignored.
                if (id == controller.handler as String && !controller.pending && controller.playerView as String? != null) {
                    controller.timeline = to
                    val account = (controller.host as YouTubeContentRepository).accountStore.current()
                    // Set to the signed-in account id, or "guest" with nobody signed in, before
                    // the player callback is invoked.
                    controller.playerView = if (account != null) account.id else "guest"
                    (controller.player as () -> Any?).invoke()
                }
            }
            else -> {
                // Keep the liked section in step with a like being removed or added,
                // unless the section is idle.
                val libraryPage = captured as LibraryPage
                val videoId = arg1 as String
                val from = arg2 as ContentPair
                val to = arg3 as ContentPair
                val likedSection = libraryPage.likedSection
                if (likedSection.pager.state.status != LoadState2.IDLE) {
                    val like = ContentPair.LIKE
                    // from is checked first, so a pair leaving LIKE removes just that video. A
                    // pair becoming LIKE reloads the whole section instead of inserting one item,
                    // and any other change does nothing.
                    if (from == like) {
                        val panel = libraryPage.panel
                        panel.removeItem(likedSection, videoId)
                    } else if (to == like) {
                        val panel = libraryPage.panel
                        panel.reload(likedSection)
                    }
                }
            }
        }
        return Unit
    }
}
