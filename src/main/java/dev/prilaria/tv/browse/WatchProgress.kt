/*
 * The watch-progress members the browse code reads on the shared WatchState (MainActivity's
 * in-memory positions, in seconds, by video id): cards and the detail page show a tracked position
 * over the one a feed delivered, and listeners hear of each video id whose position was dropped.
 */
package dev.prilaria.tv.browse

import dev.prilaria.tv.content.CancelableJob
import dev.prilaria.tv.content.Video
import state.WatchState

/** The video with its tracked position, or the video itself when none is tracked or it is the same. */
fun WatchState.withItag(video: Video): Video {
    val tracked = positions[video.id]?.toInt()
    return if (tracked == null || tracked == video.progressSec) video else video.copy(progressSec = tracked)
}

fun WatchState.withProgress(video: Video): Video = withItag(video)

/** The watched position in seconds, as Video.isNearEnd takes it; 0 when nothing was watched. */
fun WatchState.watchedPercent(video: Video): Int = withItag(video).progressSec

/** Calls [listener] with each video id whose position is dropped, until the job is cancelled. */
fun WatchState.observe(listener: (Any?) -> Any?): CancelableJob {
    val entry: (String) -> Unit = { listener(it) }
    listeners.add(entry)
    return CancelableJob { listeners.remove(entry) }
}

fun WatchState.subscribe(listener: (Any?) -> Any?): CancelableJob = observe(listener)
