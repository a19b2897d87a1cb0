// Stands in for the method reference media3's SubtitleParser.parseToLegacySubtitle passes to parse
// (builder::add): each parsed cue group goes into the list builder (kind is the merged class's
// selector).
package callbacks

import androidx.media3.common.util.Consumer
import androidx.media3.extractor.text.CuesWithTiming
import com.google.common.collect.ImmutableList

class ChunkSink(private val kind: Int, private val builder: ImmutableList.Builder<in CuesWithTiming>) : Consumer<CuesWithTiming> {
    override fun accept(cues: CuesWithTiming) {
        builder.add(cues)
    }
}
