/*
 * The play request the pages build (ItemRequest is BrowsePresenter, MainActivity's PlayRequest),
 * with the optional parts named.
 */
package dev.prilaria.tv.player

import dev.prilaria.tv.content.VideoDetails

typealias ItemRequest = BrowsePresenter

/**
 * The request the pages build: [fromStart] ignores saved progress, [startMs] (or [positionMs]) is
 * where to start, [period] the details already loaded and [startResume] the account whose history
 * the request came from.
 */
fun ItemRequest(
    queue: PlaybackQueue,
    fromStart: Boolean = false,
    startMs: Long? = null,
    period: VideoDetails? = null,
    startResume: String? = null,
    positionMs: Long? = null,
): BrowsePresenter = BrowsePresenter(queue, fromStart, startMs ?: positionMs, period, startResume, 0)

fun ItemRequestOf(queue: PlaybackQueue): BrowsePresenter = ItemRequest(queue)
