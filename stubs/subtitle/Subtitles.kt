// The names the subtitle helper uses for media3's SubtitleParser and its all-cues output options,
// and a stand-in for the package-private CuesWithTimingSubtitle it builds: the parsed cue groups.
package subtitle

import androidx.media3.extractor.text.SubtitleParser

typealias ChunkExtractor = SubtitleParser

class ExtractResult(val cues: List<*>)

object SeekPosition {
    @JvmField
    val DEFAULT: SubtitleParser.OutputOptions = SubtitleParser.OutputOptions.allCues()
}
