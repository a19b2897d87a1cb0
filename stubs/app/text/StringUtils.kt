// Stands in for the Kotlin standard library's lineSequence as the dispatch copy calls it.
package app.text

object StringUtils {
    @JvmStatic
    fun lineSequence(text: String): Sequence<Any?> = text.lineSequence()
}
