/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.browse.v2

import com.dortevo.youtubeapi.common.helpers.AppClient
import com.dortevo.youtubeapi.common.helpers.InnerTubeClient
import com.dortevo.youtubeapi.common.helpers.PostDataHelper

/** Request bodies of BrowseApi. */
object BrowseApiHelper {
    @JvmStatic
    fun getSubscriptionsQuery(client: AppClient): String? =
        PostDataHelper.createQuery(client, "\"browseId\":\"FEsubscriptions\"")

    @JvmStatic
    fun getChannelQuery(client: AppClient, channelId: String?, params: String?): String? {
        val fragment = StringBuilder("\"browseId\":").append(InnerTubeClient.quote(channelId))
        if (params != null) fragment.append(",\"params\":").append(InnerTubeClient.quote(params))
        return PostDataHelper.createQuery(client, fragment.toString())
    }
}
