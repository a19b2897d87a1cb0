/*
 * Immutable holder of a URI with an optional label and detail.
 */
package dev.prilaria.tv.content

class UriEntry(val uri: String, val label: String?, val detail: String?)
