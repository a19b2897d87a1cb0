// Kotlin's Result.success boxed for the Java callers that hand a result to a Kotlin callback.
package app.lang

object ResultBox {
    @JvmStatic
    fun success(value: Any?): Any = Result.success(value)
}
