/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.app.models

/** Where the site's player script lives. */
class AppInfo(val playerUrl: String?)
