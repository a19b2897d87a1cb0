// Stands in for the Kotlin standard library's Result.exceptionOrNull on a boxed outcome, as the
// dispatch copy calls it: the failure of a Result, null for any other value.
package app.core

object Outcome {
    @JvmStatic
    fun failureOf(value: Any?): Throwable? = (value as? Result<*>)?.exceptionOrNull()
}
