/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.googlecommon.common.helpers

import com.dortevo.googlecommon.common.converters.jsonpath.converter.JsonPathConverterFactory
import retrofit2.Converter
import retrofit2.Retrofit

/** Retrofit over the shared OkHttp client, rooted at the site's address. */
object RetrofitHelper {
    const val BASE_URL = "https://www.youtube.com/"

    private val retrofit: Retrofit by lazy { buildRetrofit(JsonPathConverterFactory.create()) }

    @JvmStatic
    fun buildRetrofit(converter: Converter.Factory): Retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(RetrofitOkHttpHelper.getClient())
        .addConverterFactory(converter)
        .build()

    @JvmStatic
    fun <T> create(api: Class<T>): T = retrofit.create(api)
}
