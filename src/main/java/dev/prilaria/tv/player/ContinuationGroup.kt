/*
 * The stream and position that played before QualitySwitcher swapped a preloaded candidate in;
 * restoreOriginalStream plays it again from there.
 */
package dev.prilaria.tv.player

import dev.prilaria.tv.content.StreamInfo

class ContinuationGroup(@JvmField val stream: StreamInfo, @JvmField val positionMs: Long, @JvmField val flags: Int)
