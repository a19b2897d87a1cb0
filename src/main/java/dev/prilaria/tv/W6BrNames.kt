/* Names that root callbacks call on other areas' classes, joined to the member that does the work. */
package dev.prilaria.tv

import dev.prilaria.tv.content.youtube.CancelFlag
import dev.prilaria.tv.content.youtube.PlaylistsRepository
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.content.youtube.editPlaylist

/** The supplied value, under the name the playlist menu's save and removal read the account id by. */
fun DispatchSupplier.a(): Any? = invoke()

/** The save-to-playlist popup's membership toggle (DispatchedAction kind 12) goes to the playlists repository. */
val YouTubeContentRepository.actions: PlaylistsRepository get() = playlists

/** Adds [videoId] to [playlistId] or removes it; [done] gets the Result. */
fun PlaylistsRepository.setMembership(playlistId: String, videoId: String, add: Boolean, done: Function1<*, *>): CancelFlag =
    editPlaylist(playlistId, videoId, add, done)
