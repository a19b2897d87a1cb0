/*
 * Adapts a token callback to one of five WebView generators chosen by kind, passing along the
 * shared result holder and the latch that the generator completes.
 */
package com.dortevo.youtubeapi.app.potokennp2.generators

import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

class WebViewTokenFunction(
    val holder: Ref.ObjectRef<Any?>,
    val latch: CountDownLatch,
    val kind: Int,
) : (Any?) -> Any {
    override operator fun invoke(value: Any?): Any {
        // The cast runs before dispatch, so every kind needs a non-null String.
        val token = value as String
        return when (kind) {
            0 -> PoTokenWebView.onTokenResult(holder, latch, token)
            1 -> PoTokenWebView2.onTokenResult(holder, latch, token)
            2 -> PoTokenWebView3.onTokenResult(holder, latch, token)
            3 -> PoTokenWebView4.onTokenResult(holder, latch, token)
            else -> TvPoTokenWebView4.onTokenResult(holder, latch, token)
        }
    }
}
