/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.videoinfo.models

import com.dortevo.youtubeapi.common.helpers.AppClient
import com.dortevo.youtubeapi.common.helpers.JsonHelper as J
import com.google.gson.JsonObject

/** A player answer (youtubei/v1/player) and how it was asked for. */
class VideoInfo(val json: JsonObject, val client: AppClient, val isAuth: Boolean, val clickTrackingParams: String?) {
    val playabilityStatus: String? get() = J.str(json, "playabilityStatus", "status")

    val isAgeRestricted: Boolean
        get() = playabilityStatus in setOf("AGE_CHECK_REQUIRED", "AGE_VERIFICATION_REQUIRED") ||
            J.at(json, "playabilityStatus", "desktopLegacyAgeGateReason") != null ||
            (playabilityStatus == "LOGIN_REQUIRED" && J.findString(json["playabilityStatus"], "reason")?.contains("age", true) == true)
}
