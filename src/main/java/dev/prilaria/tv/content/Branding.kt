/*
 * Holds a video title and an optional cover time in seconds.
 */
package dev.prilaria.tv.content

data class Branding(val title: String?, val coverAtSec: Double?)
