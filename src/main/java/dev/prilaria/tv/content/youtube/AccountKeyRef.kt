/*
 * Pairs a weakly held YouTube account object with its computed key string.
 */
package dev.prilaria.tv.content.youtube

import com.dortevo.googlecommon.service.oauth.YouTubeAccount
import java.lang.ref.WeakReference

class AccountKeyRef(
    val accountRef: WeakReference<YouTubeAccount>,
    val key: String,
)
