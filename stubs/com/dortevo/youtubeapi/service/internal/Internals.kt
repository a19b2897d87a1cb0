/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.service.internal

import com.dortevo.mediaserviceinterfaces.SignInService
import com.dortevo.mediaserviceinterfaces.data.MediaItemFormatInfo
import com.dortevo.mediaserviceinterfaces.oauth.Account
import com.dortevo.youtubeapi.app.playerdata.PlayerExtractorCache
import com.dortevo.youtubeapi.common.helpers.AppClient
import com.dortevo.youtubeapi.service.YouTubeSignInService
import io.reactivex.Emitter

/** The client the player answers are asked with first, and short reads of an answer. */
object FormatInfoWrapper {
    @JvmStatic
    fun getActualClient(): AppClient = AppClient.TV

    @JvmStatic
    fun e(info: MediaItemFormatInfo): Boolean = info.containsMedia()

    @JvmStatic
    fun a(info: MediaItemFormatInfo): Boolean = info.isUnplayable

    @JvmStatic
    fun c(info: MediaItemFormatInfo): String? = info.playabilityReason
}

/** Cached data of the player script; none is downloaded here. */
class MediaServiceData private constructor() {
    fun getTclPlayerExtractorCache(): PlayerExtractorCache? = null

    companion object {
        private val INSTANCE = MediaServiceData()

        @JvmStatic
        fun instance(): MediaServiceData = INSTANCE
    }
}

/** Account list changes handed to listeners. */
class YouTubeAccountManager {
    fun getAccounts(): List<Account> = YouTubeSignInService.instance().accounts

    companion object {
        @JvmStatic
        fun a(listener: SignInService.OnAccountChange, account: Account?) = listener.onAccountChanged(account)

        @JvmStatic
        fun c(listener: SignInService.OnAccountChange, account: Account?) = listener.onAccountChanged(account)

        /** Emits the stored accounts once. */
        @JvmStatic
        fun b(manager: YouTubeAccountManager, emitter: Any?) {
            @Suppress("UNCHECKED_CAST")
            (emitter as Emitter<Any?>).apply { onNext(manager.getAccounts()); onComplete() }
        }
    }
}
