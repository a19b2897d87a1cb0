/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.app.potokennp2.generators

import android.content.Context
import com.dortevo.youtubeapi.common.helpers.AppClient
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

/*
 * Plain stand-ins of the PoToken generators (V8 and WebView): no token logic. A start gives no
 * token at once, so a waiting caller goes on without one; a token handed back is stored.
 */

/** Stores [token] in [holder] and releases the waiting caller. */
internal fun deliver(holder: Ref.ObjectRef<Any?>, latch: CountDownLatch?, token: String?) {
    holder.element = token
    latch?.countDown()
}

class PoTokenV8 {
    companion object {
        @JvmStatic
        fun onTokenResult(holder: Ref.ObjectRef<Any?>, token: String) = deliver(holder, null, token)

        @JvmStatic
        fun runTask(target: PoTokenV8, arg: Int) {}

        @JvmStatic
        fun p(callbacks: java.util.concurrent.ConcurrentHashMap<*, *>, receiver: Any?, parameters: Any?) {}

        @JvmStatic
        fun i(counter: java.util.concurrent.atomic.AtomicInteger, callbacks: java.util.concurrent.ConcurrentHashMap<*, *>, owner: PoTokenV8, receiver: Any?, parameters: Any?) {}
    }
}

class PoTokenWebView {
    companion object {
        @JvmStatic fun startLoading(holder: Ref.ObjectRef<Any?>, context: Context, error: Ref.ObjectRef<Any?>, latch: CountDownLatch) = deliver(holder, latch, null)
        @JvmStatic fun onTokenResult(holder: Ref.ObjectRef<Any?>, latch: CountDownLatch, token: String) = deliver(holder, latch, token)
        @JvmStatic fun handleMessage(owner: PoTokenWebView, message: String, time: Long) {}
        @JvmStatic fun p(owner: PoTokenWebView, message: String) {}
        @JvmStatic fun i(owner: PoTokenWebView, first: String, second: String) {}
    }
}

class PoTokenWebView2 {
    companion object {
        @JvmStatic fun startLoading(holder: Ref.ObjectRef<Any?>, context: Context, error: Ref.ObjectRef<Any?>, latch: CountDownLatch) = deliver(holder, latch, null)
        @JvmStatic fun onTokenResult(holder: Ref.ObjectRef<Any?>, latch: CountDownLatch, token: String) = deliver(holder, latch, token)
        @JvmStatic fun handleMessage(owner: PoTokenWebView2, message: String, time: Long) {}
        @JvmStatic fun p(owner: PoTokenWebView2, message: String) {}
        @JvmStatic fun i(owner: PoTokenWebView2, first: String, second: String) {}
    }
}

class PoTokenWebView3 {
    companion object {
        @JvmStatic fun startLoading(holder: Ref.ObjectRef<Any?>, context: Context, error: Ref.ObjectRef<Any?>, latch: CountDownLatch) = deliver(holder, latch, null)
        @JvmStatic fun onTokenResult(holder: Ref.ObjectRef<Any?>, latch: CountDownLatch, token: String) = deliver(holder, latch, token)
        @JvmStatic fun handleMessage(owner: PoTokenWebView3, message: String, time: Long) {}
        @JvmStatic fun p(owner: PoTokenWebView3, message: String) {}
        @JvmStatic fun a(owner: PoTokenWebView3, first: String, second: String) {}
    }
}

class PoTokenWebView4 {
    companion object {
        @JvmStatic fun startLoading(holder: Ref.ObjectRef<Any?>, context: Context, error: Ref.ObjectRef<Any?>, latch: CountDownLatch) = deliver(holder, latch, null)
        @JvmStatic fun onTokenResult(holder: Ref.ObjectRef<Any?>, latch: CountDownLatch, token: String) = deliver(holder, latch, token)
        @JvmStatic fun handleMessage(owner: PoTokenWebView4, message: String, time: Long) {}
    }
}

class TvPoTokenWebView4 {
    companion object {
        @JvmStatic
        fun startLoading(holder: Ref.ObjectRef<Any?>, context: Context, videoId: String?, url: String?, client: AppClient,
                         error: Ref.ObjectRef<Any?>, latch: CountDownLatch) = deliver(holder, latch, null)

        @JvmStatic fun onTokenResult(holder: Ref.ObjectRef<Any?>, latch: CountDownLatch, token: String) = deliver(holder, latch, token)
        @JvmStatic fun handleMessage(owner: TvPoTokenWebView4, message: String, time: Long) {}
    }
}
