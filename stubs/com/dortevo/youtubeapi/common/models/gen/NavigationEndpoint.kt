/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.common.models.gen

import com.dortevo.youtubeapi.common.helpers.JsonHelper as J
import com.google.gson.JsonObject

/** Where a tap leads: {browseEndpoint:{browseId,params}}. */
class NavigationEndpoint(val json: JsonObject)

fun NavigationEndpoint.getBrowseId(): String? = J.str(json, "browseEndpoint", "browseId")
