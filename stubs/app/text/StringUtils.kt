// Stands in for the Kotlin standard library's lineSequence and trimEnd as the dispatch copies call them.
package app.text

object StringUtils {
    @JvmStatic
    fun lineSequence(text: String): Sequence<Any?> = text.lineSequence()

    @JvmStatic
    fun stripTrailing(text: String, char: Char): String = text.trimEnd(char)

    @JvmStatic
    fun parseItems(text: String): Sequence<Any?> = text.lineSequence()
}
