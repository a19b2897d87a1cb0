/*
 * Runs one of three actions chosen by kind. Kinds 0 and 1 start a background playlist sync for the
 * id of the screen's loading item through the playlists repository's cache store, and differ only
 * in the flag given to PlaylistActionHandler. Any other kind passes a string to titleCallback, tells
 * the controller's playlist listeners, then closes the controller.
 */
package dev.prilaria.tv.browse

import dev.prilaria.tv.content.youtube.PlaylistActionHandler
import dev.prilaria.tv.content.youtube.PlaylistSyncTask
import dev.prilaria.tv.content.youtube.*
import dev.prilaria.tv.a

class VideoFeedHandler constructor(
	val owner: PlaylistMenu, val kind: Int,
) : Function1<Any?, Any?> {
	@Override
	override fun invoke(p1: Any?): Any? {
		when (kind) {
			0 -> {
				run {
					val done = p1 as Function1<Any?, Any?>
					val l2 = owner
					val l1 = l2.repository
					val a = l2.node.page.playlist.id
					val u = l1.playlistsRepository
					val t = PlaylistActionHandler(u, 1)
					val s = u.appContext.a() as String
					// The incoming argument is forwarded to runAsync as its first argument, and
					// runAsync's result is returned unchanged.
					return u.cacheStore.runAsync(done, PlaylistSyncTask(s, false, a, u, t))
				}
			}
			1 -> {
				run {
					val done = p1 as Function1<Any?, Any?>
					val l2 = owner
					val l1 = l2.repository
					val a = l2.node.page.playlist.id
					val u = l1.playlistsRepository
					val t = PlaylistActionHandler(u, 0)
					val s = u.appContext.a() as String
					return u.cacheStore.runAsync(done, PlaylistSyncTask(s, false, a, u, t))
				}
			}
			else -> {
				val t = p1 as String
				val l1 = owner
				l1.viewCloser.invoke(t)
				l1.controller.requestClose()
				l1.controller.close()
				return Unit
			}
		}
	}
}
