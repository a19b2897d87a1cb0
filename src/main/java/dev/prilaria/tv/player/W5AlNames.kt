/* Names ActionLambda2 calls on player classes, forwarded to the members that do that work. */
package dev.prilaria.tv.player

/** The overlay host the menu's confirmations open on. */
val MenuBuilder.host get() = overlays
