// Names that ActionDispatcher (case 5) uses for PrefsStore members.
package app

fun PrefsStore.applyArguments(values: Map<String, *>) = putAll(values)
