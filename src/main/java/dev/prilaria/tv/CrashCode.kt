/*
 * Holds a crash text together with a count of crashes.
 */
package dev.prilaria.tv

data class CrashCode(val text: String, val crashes: Int) {
    override fun toString(): String = "Code(text=$text, crashes=$crashes)"
}
