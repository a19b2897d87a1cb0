/*
 * Marks an emoji span by start and end, with image URL, label and standard flag.
 */
package dev.prilaria.tv.content

data class Emoji(@JvmField val start: Int,
                 val end: Int,
                 val url: String,
                 val label: String,
                 val standard: Boolean) : SpanBase() {
    override fun getStart(): Int = start
}
