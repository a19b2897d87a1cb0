/*
 * Names the player's files use for a Java class of this package, joined to that class (same
 * constructor and members by their call shapes).
 */
package dev.prilaria.tv.player

typealias DisplayModeInfo = DisplayMode
typealias BufferConfig = BufferPlan
