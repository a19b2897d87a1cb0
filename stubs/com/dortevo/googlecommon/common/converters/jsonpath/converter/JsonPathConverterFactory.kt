/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.googlecommon.common.converters.jsonpath.converter

import com.dortevo.youtubeapi.common.helpers.JsonHelper
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Retrofit converter of the library's API interfaces: a String body is sent as JSON, and an answer
 * becomes any model class that takes the parsed JSON object in its constructor.
 */
class JsonPathConverterFactory private constructor() : Converter.Factory() {
    override fun requestBodyConverter(
        type: Type, parameterAnnotations: Array<out Annotation>, methodAnnotations: Array<out Annotation>, retrofit: Retrofit
    ): Converter<*, RequestBody>? =
        if (type == String::class.java) Converter<String, RequestBody> { it.toRequestBody(JSON) } else null

    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? {
        val cls = type as? Class<*> ?: return null
        if (cls == JsonObject::class.java) return Converter<ResponseBody, JsonObject> { body -> body.use { JsonHelper.parse(it.string()) } }
        val ctor = try {
            cls.getConstructor(JsonObject::class.java)
        } catch (e: NoSuchMethodException) {
            return null
        }
        return Converter<ResponseBody, Any> { body -> body.use { JsonHelper.parse(it.string())?.let { json -> ctor.newInstance(json) } } }
    }

    companion object {
        private val JSON = "application/json; charset=utf-8".toMediaType()

        @JvmStatic
        fun create(): JsonPathConverterFactory = JsonPathConverterFactory()
    }
}
