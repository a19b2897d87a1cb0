// Stands in for the media3 extractor hook the switch-task copy calls: load the init data with the
// stream's metadata.
package datasource

import engine.EngineHolder
import playback.MediaMetadata

interface DataSource {
    fun load(data: EngineHolder, metadata: MediaMetadata)
}
