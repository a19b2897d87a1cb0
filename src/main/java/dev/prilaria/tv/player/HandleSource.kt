/*
 * A value the stats panel reads again on every refresh: the player, the audio levelling state or
 * the startup report.
 */
package dev.prilaria.tv.player

fun interface HandleSource<T> {
    fun get(): T
}
