// Stands in for media3's MediaSourceEventListener as the switch-task copy calls it: one load event
// with its request and media data.
package streaming

import formats.MediaFormat2
import formats.MediaRequest

interface MediaSource {
    fun handle(request: MediaRequest, format: MediaFormat2)
}
