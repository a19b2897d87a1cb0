/*
 * Implements a function of a numeric source id and an optional continuation string. Both arguments
 * are cast without a check, so a non-number source or a non-string continuation throws
 * ClassCastException before auth is checked.
 */
package dev.prilaria.tv.content.youtube

import com.dortevo.youtubeapi.browse.v2.BrowseService2
import com.dortevo.youtubeapi.browse.v2.BrowseService2Wrapper
import com.dortevo.youtubeapi.service.YouTubeSignInService

/**
 * Loads one page of a recommendation feed: home (0), news (6) or sports (17) by source id, or the
 * next part of a section list when a continuation key is given.
 *
 * Sign-in is checked before every request.
 */
class RecommendationSource : (Any?, Any?) -> Any? {
    override fun invoke(source: Any?, continuation: Any?): Any? {
        val type = (source as Number).toInt()
        continuation as String?
        YouTubeSignInService.instance().checkAuth()
        val service: BrowseService2 = BrowseService2Wrapper
        // A continuation takes priority over the source id and is passed along with it. An unknown
        // id with no continuation throws.
        return when {
            continuation != null -> service.continueSectionList(continuation, type)
            type == 17 -> service.getSports()
            type == 6 -> service.getNews()
            type == 0 -> service.getHome()
            else -> throw IllegalArgumentException("Not a recommendation source: $type")
        }
    }

    companion object {
        /**
         * The class holds no state, so this one instance serves every caller.
         */
        val PAGE_SOURCE = RecommendationSource()
    }
}
