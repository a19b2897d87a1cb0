/* The preference role's names (kind 13) as the library page and its history sheet call them. */
package app.dispatch

/** The stored flag under [key], or null when none is stored. */
fun TaggedHolder.q(key: String): Boolean? = getBooleanPref(key)

fun TaggedHolder.get(key: String): Boolean? = getBooleanPref(key)

/** Writes [entries] (String or Boolean values). */
fun TaggedHolder.put(entries: Map<String, *>) = writePreferences(entries)

fun TaggedHolder.x(entries: Map<String, *>) = writePreferences(entries)
