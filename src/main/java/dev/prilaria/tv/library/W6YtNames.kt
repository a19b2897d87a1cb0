/* The library feeds the pages read through their content source (the YouTube repository). */
package dev.prilaria.tv.library

import dev.prilaria.tv.content.ItemPage
import dev.prilaria.tv.content.LoadState
import dev.prilaria.tv.content.youtube.CancelFlag
import dev.prilaria.tv.content.youtube.YouTubeContentRepository

fun LoadState.watchHistory(continuation: Any?, done: Any?): CancelFlag = (this as YouTubeContentRepository).watchHistory(continuation, done)
fun LoadState.watchHistory(continuation: String?, done: (ItemPage?) -> Unit): CancelFlag = (this as YouTubeContentRepository).watchHistory(continuation, done)
fun LoadState.myVideos(continuation: Any?, done: Any?): CancelFlag = (this as YouTubeContentRepository).myVideos(continuation, done)
