/*
 * OverlayClickListener's name for a channel's subscribe state (ChannelSubscribeController.state).
 */
package dev.prilaria.tv.browse

typealias SubscribeState = AuthState
