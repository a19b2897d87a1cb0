/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.googlecommon.common.helpers

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.TimeUnit

/**
 * Builds the one OkHttp client every service of the library (and the app's own InnerTube posts)
 * goes through. It adds the default headers and, for a signed-in account, the Authorization header.
 */
object RetrofitOkHttpHelper {
    /** "Bearer <token>" of the selected account, set by the sign-in service; null when signed out. */
    @Volatile
    @JvmStatic
    var authorization: String? = null

    private val authSkip: MutableSet<Request> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))

    private val sharedClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(Interceptor { chain ->
                val request = chain.request()
                val builder = request.newBuilder()
                if (request.header("User-Agent") == null) builder.header("User-Agent", DefaultHeaders.APP_USER_AGENT)
                val auth = authorization
                if (auth != null && request.header("Authorization") == null && !authSkip.remove(request) &&
                    request.url.host.endsWith("youtube.com")
                ) {
                    builder.header("Authorization", auth)
                }
                chain.proceed(builder.build())
            })
            // The loopback stand-in server: sends the site's hosts to it when its setting is present.
            .addInterceptor(standin.StandIn.RouteInterceptor())
            .build()
    }

    @JvmStatic
    fun getClient(): OkHttpClient = sharedClient

    @JvmStatic
    fun getAuthHeaders(): Map<String, String> = authorization?.let { mapOf("Authorization" to it) } ?: emptyMap()

    /** This request goes out without the account's Authorization header. */
    @JvmStatic
    fun addAuthSkip(request: Request) {
        authSkip.add(request)
    }
}
