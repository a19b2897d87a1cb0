/*
 * Pairs a panel id with its params string.
 */
package dev.prilaria.tv.content

data class PanelInfo(val panelId: String, val params: String) {
    override fun toString() = "Panel(panelId=$panelId, params=$params)"
}
