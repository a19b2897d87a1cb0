// Stands in for the Kotlin standard library's createFailure as the dispatch copy calls it: a failed
// Result holding the error.
package app.errors

object ResultFactory {
    @JvmStatic
    fun failure(error: Throwable): Any = Result.failure<Any?>(error)
}
