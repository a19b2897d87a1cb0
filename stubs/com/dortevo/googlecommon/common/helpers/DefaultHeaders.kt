/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.googlecommon.common.helpers

/** Headers every request of the library carries. */
object DefaultHeaders {
    const val APP_USER_AGENT =
        "Mozilla/5.0 (Linux; Android 12; Android TV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36"
}
