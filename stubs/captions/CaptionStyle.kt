// Stands in for media3's package-private TTML region: the placement that BrowseCaptionRenderer
// gives the cues of one region.
package captions

import androidx.media3.common.text.Cue

class CaptionStyle(
    val id: String,
    val position: Float = Cue.DIMEN_UNSET,
    val line: Float = Cue.DIMEN_UNSET,
    val lineType: Int = Cue.TYPE_UNSET,
    val lineAnchor: Int = Cue.TYPE_UNSET,
    val size: Float = Cue.DIMEN_UNSET,
    val height: Float = Cue.DIMEN_UNSET,
    val textSizeType: Int = Cue.TYPE_UNSET,
    val textSize: Float = Cue.DIMEN_UNSET,
    val verticalType: Int = Cue.TYPE_UNSET,
)
