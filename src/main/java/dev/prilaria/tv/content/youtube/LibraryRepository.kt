/*
 * Gives access to the library content service and guards authenticated reads. contentService casts
 * whatever authProvider supplies. requireAccount compares a caller's key with the value
 * tokenProvider returns now, so a request made for a different or absent account fails with
 * SIGN_IN_REQUIRED.
 */
package dev.prilaria.tv.content.youtube

import com.dortevo.mediaserviceinterfaces.ContentService
import dev.prilaria.tv.DispatchSupplier as Provider
import dev.prilaria.tv.content.ContentDispatchers
import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.ErrorKind
import paging.ContentPagerFactory
import support.LazyInitializer

/**
 * Library access for the YouTube-backed content service: the configured [ContentService] and the
 * account check for authenticated reads.
 */
class LibraryRepository(
    val authProvider: Provider,
    val tokenProvider: Provider,
    val serviceFactory: ContentPagerFactory,
    val sessionHelper: SignInServiceProvider,
    val contentRepository: ContentDispatchers
) {
    val defaultApi = lazy(LazyInitializer(18))
    val extraApi = lazy(LazyInitializer(19))

    // The names the subscription and library pages read these by: the subscription list loader
    // (kind 18), the item mapper, the current account id and the shared loader.
    @Suppress("UNCHECKED_CAST")
    val feedApi: Lazy<SubscriptionListLoader> get() = defaultApi as Lazy<SubscriptionListLoader>
    val videoMapper: SignInServiceProvider get() = sessionHelper
    val accountIdProvider: Provider get() = tokenProvider
    val preferences: Provider get() = tokenProvider
    val pagerFactory: ContentPagerFactory get() = serviceFactory
    val worker: LibraryRepository get() = this

    /** The kept subscription list of the current owner (set by the content repository). */
    lateinit var directory: dev.prilaria.tv.content.SubscriptionDirectory
    /** The subscriptions page's names: the owner a load is for, and loading that owner's list. */
    fun requestFactory(): dev.prilaria.tv.content.Owner? = directory.currentOwner()
    fun fetch(done: (Any?) -> Any?): dev.prilaria.tv.content.CancelableJob = directory.load(done)

    fun read(done: (Any?) -> Unit, task: () -> Any?): CancelFlag = serviceFactory.runAsyncSupplier(done, task)

    fun write(done: (Any?) -> Unit, task: () -> Any?): CancelFlag = serviceFactory.runAsyncSupplier(done, task)

    /**
     * Throws ClassCastException if the provider supplies anything other than a ContentService.
     */
    fun contentService(): ContentService = authProvider.get() as ContentService

    /** Throws [ErrorKind.SIGN_IN_REQUIRED] unless [requestedAuthKey] is the current account key. */
    fun requireAccount(requestedAuthKey: String?) {
        // A null requested key is always rejected, even when tokenProvider also returns null.
        // Otherwise the comparison uses equals on the provider's current value.
        if (requestedAuthKey == null || tokenProvider.get() != requestedAuthKey) {
            throw ContentException(ErrorKind.SIGN_IN_REQUIRED)
        }
    }
}
