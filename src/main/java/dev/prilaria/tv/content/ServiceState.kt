/* The history controls state (paused flag, clear allowed) under the name the history lookup builds it by. */
package dev.prilaria.tv.content

typealias ServiceState = HistoryControls
