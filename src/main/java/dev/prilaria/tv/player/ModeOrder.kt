/*
 * PlaybackController's names for the comparators that rank display modes: ModeOrder chains one
 * more key onto a comparator, ModeKey compares by one key.
 */
package dev.prilaria.tv.player

typealias ModeOrder = ChainedComparator
typealias ModeKey = PlayerComparator
