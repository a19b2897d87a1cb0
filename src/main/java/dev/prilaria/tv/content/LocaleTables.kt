/*
 * Groups two empty, untyped hash maps under one Locale.
 */
package dev.prilaria.tv.content

import java.util.Locale

class LocaleTables(val locale: Locale) {
    val primary = HashMap<Any?, Any?>()
    val secondary = HashMap<Any?, Any?>()
}
