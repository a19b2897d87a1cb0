/*
 * The values of the app's int-backed enums, which the switch tables size themselves by: an enum of
 * count entries has the values 1 to count.
 */
package enums

object ArrayFactory {
    @JvmStatic
    fun values(count: Int): IntArray = IntArray(count) { it + 1 }
}
