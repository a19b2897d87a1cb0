// Stands in for retrofit's await helpers (KotlinExtensions) as the merged holder copy calls them:
// each resumes the waiting continuation with a value or an error.
package app.collections

import kotlin.coroutines.Continuation

object Dispatcher {
    @JvmStatic
    fun resumeWithError(callback: Continuation<Any?>, error: Throwable) = callback.resumeWith(Result.failure(error))

    @JvmStatic
    fun resumeResponseWithError(callback: Continuation<Any?>, error: Throwable) = callback.resumeWith(Result.failure(error))

    @JvmStatic
    fun resumeWithBody(callback: Continuation<Any?>, body: Any?) = callback.resumeWith(Result.success(body))

    @JvmStatic
    fun resumeWithHttpError(callback: Continuation<Any?>, error: Throwable) = callback.resumeWith(Result.failure(error))

    @JvmStatic
    fun resumeWithResponse(callback: Continuation<Any?>, response: Any?) = callback.resumeWith(Result.success(response))
}
