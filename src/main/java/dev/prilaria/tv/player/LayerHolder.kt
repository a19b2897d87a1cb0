/*
 * The player layer handed out by the controls' supplier (ViewFactory kind 2).
 */
package dev.prilaria.tv.player

class LayerHolder(val layer: PlayerLayer)
