/*
 * The account-scoped repositories the content repository wires around its shared loader: each
 * keeps the providers it was built with (current account, data client or call factory) and runs
 * its reads and writes through the loader, which posts every Result on the main thread.
 */
package dev.prilaria.tv.content.youtube

import android.os.Handler
import dev.prilaria.tv.DispatchSupplier
import dev.prilaria.tv.content.PlaylistAccess
import support.MainThreadLoader

/** The subscriptions and library source: LibraryRepository under the names its users give it. */
typealias ContentServiceAccess = LibraryRepository
typealias SubscriptionsRepository = LibraryRepository

/** Feeds of the signed-in account (history, watch later, liked, uploads, notifications). */
class AccountFeedRepository(val accountIdProvider: DispatchSupplier, val worker: MainThreadLoader, val dataClient: DispatchSupplier)

/** The signed-in account's playlists and edits to them. */
class PlaylistsRepository(val worker: MainThreadLoader, val dataClient: DispatchSupplier) : PostRequestClient(worker, dataClient) {
    val requests: LoaderRequests get() = LoaderRequests(worker)
    val accountIdProvider: () -> Any? get() = { dataClient.repository.accountStore.currentId() }
    /** The playlist menu's names: the current account id, the save state of a playlist, and the loader's calls. */
    fun tokenProvider(): Any? = accountIdProvider()
    fun access(playlistId: String): PlaylistAccess = dataClient.repository.playlistsRepository.getSaveState(playlistId)
    val executor: LoaderRequests get() = requests

    /** Adds [videoId] to [playlistId] or removes it, for the current account; [done] gets the Result. */
    fun editPlaylist(playlistId: String, videoId: String, add: Boolean, done: Function1<*, *>): CancelFlag =
        requests.perform(done, PlaylistSyncTask(accountIdProvider(), false, playlistId, this, PlaylistEditTask(this, videoId, if (add) 0 else 1)::invoke))
}

/** Channel shelves scoped to the current account. */
class ShelfRepository(val accountIdProvider: DispatchSupplier, val worker: MainThreadLoader, val dataClient: DispatchSupplier)

/** Player-side data (comments, live chat) for the current account: ResponseBuilder's holder. */
typealias PlayerDataRepository = ResponseBuilder

/** FollowToggleAction's name for the repository whose subscription feed it updates. */
typealias ToggleAction = YouTubeContentRepository
