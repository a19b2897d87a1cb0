/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.common.helpers

import com.dortevo.googlecommon.common.locale.LocaleManager
import com.dortevo.youtubeapi.app.AppService
import org.json.JSONObject

/** Wraps a JSON body fragment ("browseId":"x") with the client context of an InnerTube request. */
object PostDataHelper {
    @JvmStatic
    fun createQueryTV(fragment: String?): String = createQuery(AppClient.TV, fragment)

    @JvmStatic
    fun createQueryWeb(fragment: String?): String = createQuery(AppClient.WEB, fragment)

    @JvmStatic
    fun createQuery(client: AppClient, fragment: String?): String {
        val locale = LocaleManager.instance()
        val clientJson = JSONObject()
            .put("clientName", client.clientName)
            .put("clientVersion", client.clientVersion)
            .put("hl", locale.getLanguage())
            .put("gl", locale.getCountry())
        AppService.instance().visitorData?.let { clientJson.put("visitorData", it) }
        val context = JSONObject().put("client", clientJson)
            .put("user", JSONObject().put("lockedSafetyMode", false))
        val body = StringBuilder("{\"context\":").append(context.toString())
        if (!fragment.isNullOrBlank()) body.append(',').append(fragment)
        return body.append('}').toString()
    }
}
