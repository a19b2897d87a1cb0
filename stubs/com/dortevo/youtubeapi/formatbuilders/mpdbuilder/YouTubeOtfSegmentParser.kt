/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
/*
 * Plain stand-ins (no logic of the maker's library behind them): the app calls these helpers by their
 * shortened names from merged callbacks; each does the least that lets the calling code run.
 */
package com.dortevo.youtubeapi.formatbuilders.mpdbuilder

/** OTF streams are left out of the manifests here, so nothing is parsed. */
class YouTubeOtfSegmentParser {
    companion object {
        @JvmStatic fun a(parser: YouTubeOtfSegmentParser, reader: java.io.Reader): Any? = null
        @JvmStatic fun b(parser: YouTubeOtfSegmentParser, text: String): Any? = null
    }
}
