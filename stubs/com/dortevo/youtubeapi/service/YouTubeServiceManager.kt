/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.service

import com.dortevo.mediaserviceinterfaces.ContentService
import com.dortevo.mediaserviceinterfaces.MediaItemService
import com.dortevo.mediaserviceinterfaces.ServiceManager
import com.dortevo.mediaserviceinterfaces.SignInService

/** The library's entry: one instance of each service. */
class YouTubeServiceManager private constructor() : ServiceManager {
    private val contentService = YouTubeContentService()
    private val mediaItemService = YouTubeMediaItemService()

    override fun getContentService(): ContentService = contentService

    override fun getMediaItemService(): MediaItemService = mediaItemService

    override fun getSignInService(): SignInService = YouTubeSignInService.instance()

    /** Restores the selected account's token before the first request. */
    override fun warmUpCacheIfNeeded() {
        YouTubeSignInService.instance().checkAuth()
    }

    companion object {
        private val INSTANCE = YouTubeServiceManager()

        @JvmStatic
        fun instance(): YouTubeServiceManager = INSTANCE
    }
}
