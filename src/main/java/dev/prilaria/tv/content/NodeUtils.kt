/*
 * Lounge event: a phone asked to stop the video; any pending load is dropped and the player pauses.
 */
package dev.prilaria.tv.content

object NodeUtils : ContentTag
