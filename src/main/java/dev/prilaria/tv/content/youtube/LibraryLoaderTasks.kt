/*
 * The subscription feed's page sources, run by the shared loader as a page's guard and first-page
 * request. ChannelLoaderTask kinds 0, 2 and 3 check that [value] is still the current account key
 * (failing with SIGN_IN_REQUIRED otherwise); kind 1 reads the videos of the channel [value].
 * LibraryLoaderTask kind 1 reads the feed of every subscribed channel; its other kinds name feeds
 * that nothing in the app describes, so they fail as unavailable.
 */
package dev.prilaria.tv.content.youtube

import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.ErrorKind

class ChannelLoaderTask(val feed: LibraryRepository, val value: String?, val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        1 -> feed.contentService().getChannelObserve(value ?: throw ContentException(ErrorKind.UNAVAILABLE))
        else -> feed.requireAccount(value)
    }
}

class LibraryLoaderTask(val feed: LibraryRepository, val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        1 -> groupsOf(feed.contentService().subscriptionsObserve)
        else -> throw ContentException(ErrorKind.UNAVAILABLE)
    }
}

/** The watch-next page loader under the name the detail page's related list uses. */
typealias VideoPageTask = PageLoaderFunction
