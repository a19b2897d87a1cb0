/*
 * Optional section, page and player labels attached to crash reports.
 */
package dev.prilaria.tv

data class Screen(val section: String?, val page: String?, val player: String?)
