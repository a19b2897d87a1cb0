/*
 * Adapts one delegate to three call shapes chosen by kind: a success signal, a failure signal, or
 * a keyed lookup.
 */
package dev.prilaria.tv.content.youtube

class ResultMapper(val kind: Int, val delegate: (Any?) -> Any?) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                delegate(Result.success(Unit))
                return Unit
            }
            1 -> {
                delegate(Result.failure<Unit>((value as Throwable?)!!))
                return Unit
            }
            else -> {
                // Any kind other than 0 or 1 expects a String; for "id" it returns the pair ("id",
                // delegate("id")).
                val key = value as String
                return key to delegate(key)
            }
        }
    }
}
