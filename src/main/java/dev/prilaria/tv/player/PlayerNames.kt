/*
 * Names the player's files use for a Java class of this package, joined to that class (same
 * constructor and members by their call shapes).
 */
package dev.prilaria.tv.player

typealias DisplayModeInfo = DisplayMode
typealias BufferConfig = BufferPlan

/** A callback that takes the loaded value (or ListPair.EMPTY after a failed load) and acts on it. */
typealias MultiActionCallback = (Any?) -> Unit

/** The handler a stream lookup hands its result to (a resolved stream, or a Result). */
typealias StreamResolveHandler = (Any?) -> Any?
