/*
 * Runs one BrowsePresenter action for a video, chosen by kind. Kind 0 plays it, kind 1 pushes a
 * VideoDetailPage through the host provider, and any other kind opens it.
 */
package dev.prilaria.tv.browse

import dev.prilaria.tv.content.Video

class VideoActionKind constructor(
	val owner: BrowsePresenter, val video: Video, val kind: Int,
) : Function0<Any?> {
	@Override
	override fun invoke(): Any {
		when (kind) {
			0 -> {
				owner.playVideo(video, true)
			}
			1 -> {
				val l2 = owner
				(l2.hostProvider() as app.dispatch.ComponentHolder).pushPage(VideoDetailPage(l2.session, video, l2))
			}
			else -> {
				owner.openVideo(video)
			}
		}

		return Unit
	}
}
