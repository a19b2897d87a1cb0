/*
 * Starts loading in one of four WebView generators chosen by kind, passing the context, both
 * holders and the latch.
 */
package com.dortevo.youtubeapi.app.potokennp2.generators

import android.content.Context
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

class TokenLoadTask(
    val holder: Ref.ObjectRef<Any?>,
    val context: Context,
    val other: Ref.ObjectRef<Any?>,
    val latch: CountDownLatch,
    val kind: Int,
) : Runnable {
    override fun run() {
        // Kind 3 and any higher kind go to PoTokenWebView4. TvPoTokenWebView4 is started through
        // ThumbnailLoadTask kind 0 instead.
        when (kind) {
            0 -> PoTokenWebView.startLoading(holder, context, other, latch)
            1 -> PoTokenWebView2.startLoading(holder, context, other, latch)
            2 -> PoTokenWebView3.startLoading(holder, context, other, latch)
            else -> PoTokenWebView4.startLoading(holder, context, other, latch)
        }
    }
}
