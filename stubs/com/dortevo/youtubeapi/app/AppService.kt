/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.app

import com.dortevo.youtubeapi.app.models.AppInfo
import com.dortevo.youtubeapi.common.helpers.AppClient
import java.security.SecureRandom

/** Session values of the site shared by all requests: visitor id and client playback nonce. */
class AppService private constructor() {
    /** The visitor id the site handed out with its last answer. */
    @Volatile
    var visitorData: String? = null

    @Volatile
    var clientPlaybackNonce: String = newNonce()
        private set

    fun resetClientPlaybackNonce() {
        clientPlaybackNonce = newNonce()
    }

    /** No player script is downloaded here, so there is no app info to extract. */
    fun getAppInfo(userAgent: String?): AppInfo? = null

    /** No signature deciphering here (plain stand-in): the URLs are used as the site gives them. */
    fun bulkSigExtract(client: AppClient?, signatures: List<String?>?, extra: Any?): List<String?>? = null

    companion object {
        private const val ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_"
        private val random = SecureRandom()
        private val INSTANCE = AppService()

        private fun newNonce(): String = String(CharArray(16) { ALPHABET[random.nextInt(ALPHABET.length)] })

        @JvmStatic
        fun instance(): AppService = INSTANCE
    }
}
