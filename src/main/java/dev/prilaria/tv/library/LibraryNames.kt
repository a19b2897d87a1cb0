/*
 * Names that callers in other files use for members and classes of this package, each joined to
 * the member or class that does that work.
 */
package dev.prilaria.tv.library

import dev.prilaria.tv.content.ItemPage
import dev.prilaria.tv.content.LoadState
import dev.prilaria.tv.content.youtube.CancelFlag
import dev.prilaria.tv.content.youtube.YouTubeContentRepository

/* The library feeds the pages read through their content source (the YouTube repository). */
fun LoadState.watchHistory(continuation: Any?, done: Any?): CancelFlag = (this as YouTubeContentRepository).watchHistory(continuation, done)
fun LoadState.watchHistory(continuation: String?, done: (ItemPage?) -> Unit): CancelFlag = (this as YouTubeContentRepository).watchHistory(continuation, done)
fun LoadState.myVideos(continuation: Any?, done: Any?): CancelFlag = (this as YouTubeContentRepository).myVideos(continuation, done)
