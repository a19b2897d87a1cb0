package dev.prilaria.tv.player

import dev.prilaria.tv.browse.PlayerSeekController
import dev.prilaria.tv.shell.OverlayHost

/** Player dependencies handed to its views together. */
class PlayerComponents(
    val overlays: OverlayHost,
    val controls: PlayerControls2,
    val browseState: PlayerSeekController,
    val overlayController: PlayerOverlayController,
    val viewState: PlayerMenuController,
    val playbackState: SkipSegmentController,
)
