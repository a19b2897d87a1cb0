/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
/*
 * Plain stand-ins (no logic of the maker's library behind them): the app calls these helpers by their
 * shortened names from merged callbacks; each does the least that lets the calling code run.
 */
package com.dortevo.youtubeapi.common.models.impl.mediaitem

class ShortsMediaItem {
    companion object {
        @JvmStatic
        fun i(): Any = Unit
    }
}
