package dev.prilaria.tv.ui

/** The player's on-screen controls as the preview seek names them: [touch] keeps them showing. */
typealias UiSession = dev.prilaria.tv.player.ControlsOverlay
