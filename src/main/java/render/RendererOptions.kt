package render

/**
 * How the player's renderers are built: [volumeLeveling] asks for the loudness controller on the
 * audio decoders (MainActivity fills it from the volume-leveling default, which it reads as
 * `tunneling`).
 */
data class RendererOptions(val volumeLeveling: Boolean)
