/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.utils

import com.dortevo.youtubeapi.common.helpers.AppClient
import com.dortevo.youtubeapi.common.helpers.InnerTubeClient
import com.dortevo.youtubeapi.common.helpers.JsonHelper as J

object UtilsService {
    private val CHANNEL_ID = Regex("UC[0-9A-Za-z_-]{22}")

    /**
     * The UC... id of a channel given by id, by @handle or by a channel URL; a handle is resolved
     * by the site (navigation/resolve_url).
     */
    @JvmStatic
    fun canonicalChannelId(channel: String?): String? {
        val value = channel?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        CHANNEL_ID.find(value)?.let { return it.value }
        val url = when {
            value.startsWith("http") -> value
            value.startsWith("@") -> "https://www.youtube.com/$value"
            else -> return null
        }
        val json = InnerTubeClient.post("navigation/resolve_url", AppClient.WEB, "\"url\":" + InnerTubeClient.quote(url)) ?: return null
        return J.findFirst(json, "browseEndpoint")?.let { J.str(it, "browseId") }?.takeIf { CHANNEL_ID.matches(it) }
    }
}
