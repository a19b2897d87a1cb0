/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
/*
 * Plain stand-ins (no logic of the maker's library behind them): the app calls these helpers by their
 * shortened names from merged callbacks; each does the least that lets the calling code run.
 */
package com.dortevo.googleapi.youtubedata3

/** The Data API is not asked here: each helper hands its value back unchanged. */
object YouTubeDataServiceInt {
    @JvmStatic fun a(values: List<*>): List<*> = values
    @JvmStatic fun b(value: String): String = value
    @JvmStatic fun c(value: String): String = value
    @JvmStatic fun d(value: String): String = value
    @JvmStatic fun e(values: List<*>): List<*> = values
    @JvmStatic fun f(values: List<*>): List<*> = values
}
