/*
 * Names PlaybackController gives to classes that stand under other names: its panels (the menus
 * and sheets of one player) are PlayerMenuController, its info panels MenuBuilder.
 */
package dev.prilaria.tv.player

typealias PanelHost = PlayerMenuController
typealias InfoPanels = MenuBuilder
