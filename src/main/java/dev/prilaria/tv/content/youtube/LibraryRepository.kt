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
internal class LibraryRepository(
    val authProvider: Provider,
    val tokenProvider: Provider,
    val serviceFactory: ContentPagerFactory,
    val sessionHelper: SignInServiceProvider,
    val contentRepository: ContentDispatchers
) {
    val defaultApi = lazy(LazyInitializer(18))
    val extraApi = lazy(LazyInitializer(19))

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
