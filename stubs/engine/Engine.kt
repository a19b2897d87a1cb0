// Stands in for the media3 internals the switch-task copy names under this package: a DRM init-data
// holder passed to a data source, the period holder the current track is looked up in, and a
// playback event that carries a label.
package engine

class EngineHolder(val data: Any?)

interface NodeUtils

interface PlaybackEvent {
    fun label(): String
}
