// Reads Kotlin's boxed Result for the Java callbacks that receive one (the standard library's
// Result members take the unboxed form, which Java cannot name).
package app.lang

object ResultParts {
    /** The success value, or null for a failure. */
    @JvmStatic
    fun value(result: Any?): Any? = (result as Result<*>).getOrNull()

    /** The failure's exception, or null for a success. */
    @JvmStatic
    fun exception(result: Any?): Throwable? = (result as Result<*>).exceptionOrNull()
}
