/*
 * The account-scoped repositories the content repository wires around its shared loader: each
 * keeps the providers it was built with (current account, data client or call factory) and runs
 * its reads and writes through the loader, which posts every Result on the main thread.
 */
package dev.prilaria.tv.content.youtube

import android.os.Handler
import dev.prilaria.tv.DispatchSupplier
import dev.prilaria.tv.content.GuestHistory
import support.MainThreadLoader

/**
 * The subscriptions source: the subscription list loader (web guide, then TV browse), the mapper
 * that turns its items into channel entries, and the loader its reads and writes run on.
 */
class ContentServiceAccess(
    val contentService: DispatchSupplier,
    val accountIdProvider: DispatchSupplier,
    val serviceFactory: MainThreadLoader,
    val videoMapper: ChannelMapper,
    val guestHistory: GuestHistory,
) {
    val feedApi: Lazy<SubscriptionListLoader> = lazy { SubscriptionListLoader() }

    // The names the subscription feed pages read these by.
    val tokenProvider: ChannelMapper get() = videoMapper
    val pagerFactory: MainThreadLoader get() = serviceFactory
    val preferences: DispatchSupplier get() = accountIdProvider

    /** Reads and writes both go through the shared loader. */
    val worker: ContentServiceAccess get() = this

    fun read(done: (Any?) -> Unit, task: () -> Any?): CancelFlag = serviceFactory.runAsyncSupplier(done, task)

    fun write(done: (Any?) -> Unit, task: () -> Any?): CancelFlag = serviceFactory.runAsyncSupplier(done, task)
}

typealias SubscriptionsRepository = ContentServiceAccess

/** Feeds of the signed-in account (history, watch later, liked, uploads, notifications). */
class AccountFeedRepository(val accountIdProvider: DispatchSupplier, val worker: MainThreadLoader, val dataClient: DispatchSupplier)

/** The signed-in account's playlists and edits to them. */
class PlaylistsRepository(val worker: MainThreadLoader, val dataClient: DispatchSupplier) {
    val requests: LoaderRequests get() = LoaderRequests(worker)
    val accountIdProvider: () -> Any? get() = { dataClient.repository.accountStore.currentId() }
}

/** Channel shelves scoped to the current account. */
class ShelfRepository(val accountIdProvider: DispatchSupplier, val worker: MainThreadLoader, val dataClient: DispatchSupplier)

/** Player-side data (comments, live chat) for the current account: ResponseBuilder's holder. */
typealias PlayerDataRepository = ResponseBuilder
