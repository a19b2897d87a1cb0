/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.app.potokennp2

/** Plain stand-in: no PoToken is made, so requests go without one. */
object TvPoTokenProvider {
    fun getPoToken(): String? = null
}

/** Plain stand-in: no PoToken is made, so requests go without one. */
object WebPoTokenProvider {
    @JvmStatic
    fun a(): WebPoTokenProvider = this

    fun getPoToken(): String? = null
}
