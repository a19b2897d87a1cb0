/*
 * Lounge event: a phone asked what is playing; the current state is published at once.
 */
package dev.prilaria.tv.content

object SyncRequest : ContentTag
