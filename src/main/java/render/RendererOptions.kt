package render

/** How the player's renderers are built; [tunneling] asks for tunneled video playback. */
data class RendererOptions(val tunneling: Boolean)
