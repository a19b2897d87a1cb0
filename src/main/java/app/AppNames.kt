/*
 * Names that callers in other files use for members and classes of this package, each joined to
 * the member or class that does that work.
 */
package app

// Names that ActionDispatcher (case 5) uses for PrefsStore members.
fun PrefsStore.applyArguments(values: Map<String, *>) = putAll(values)
