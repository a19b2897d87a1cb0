/*
 * Until when (uptimeMillis) a seek holds back the up-next card after the user moved the position.
 */
package dev.prilaria.tv.player

class HoldTimer(@JvmField var until: Long)
