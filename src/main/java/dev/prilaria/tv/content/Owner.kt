/*
 * Immutable owner value; equality covers both id and revision, so revisions differ.
 */
package dev.prilaria.tv.content

data class Owner(val id: String, val revision: Long)
