/*
 * Resolves a text by its key through lookup (DispatchedAction kind 15 hands it the key and reads
 * the answer as a String).
 */
package dev.prilaria.tv.content

class TextResolver(val lookup: (String) -> Any?)
