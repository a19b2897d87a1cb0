// Stands in for media3's package-private TTML node: a timed tree of text and image nodes, each in
// a region (styles), that BrowseCaptionRenderer asks for its event times and the content active at
// one moment. Styling by the global styles is not applied.
package captions

import android.text.SpannableStringBuilder
import android.util.Pair
import androidx.media3.common.C
import androidx.media3.common.text.Cue

class CaptionLayout(
    val text: String?,
    val startTimeUs: Long = C.TIME_UNSET,
    val endTimeUs: Long = C.TIME_UNSET,
    val styles: String = "",
    val imageId: String? = null,
) {
    val children = ArrayList<CaptionLayout>()

    private fun isActive(timeUs: Long): Boolean =
        (startTimeUs == C.TIME_UNSET || startTimeUs <= timeUs) && (endTimeUs == C.TIME_UNSET || timeUs < endTimeUs)

    private fun regionOf(parent: String): String = styles.ifEmpty { parent }

    /**
     * Here the times of every descendant are added, whereas media3 adds only those of p elements,
     * their descendants and divs with an image.
     */
    fun collectLabels(times: java.util.TreeSet<Long>, includeChildrenOnly: Boolean) {
        if (!includeChildrenOnly) {
            if (startTimeUs != C.TIME_UNSET) times.add(startTimeUs)
            if (endTimeUs != C.TIME_UNSET) times.add(endTimeUs)
        }
        children.forEach { it.collectLabels(times, false) }
    }

    fun collectBlocks(timeUs: Long, region: String, out: MutableList<Pair<String, String>>) {
        if (!isActive(timeUs)) return
        val own = regionOf(region)
        if (imageId != null) out.add(Pair(own, imageId))
        children.forEach { it.collectBlocks(timeUs, own, out) }
    }

    fun collectLines(timeUs: Long, descended: Boolean, region: String, out: MutableMap<String, Cue.Builder>) {
        if (!isActive(timeUs)) return
        val own = regionOf(region)
        // Text is appended whether or not descended is set, whereas media3 appends text only
        // beneath a p element.
        if (text != null) {
            val builder = out.getOrPut(own) { Cue.Builder().setText(SpannableStringBuilder()) }
            (builder.text as SpannableStringBuilder).append(text)
        }
        children.forEach { it.collectLines(timeUs, true, own, out) }
    }

    fun collectSegments(
        timeUs: Long,
        globalStyles: Map<String, *>,
        regions: Map<String, CaptionStyle>,
        region: String,
        out: MutableMap<String, Cue.Builder>,
    ) {
        if (!isActive(timeUs)) return
        children.forEach { it.collectSegments(timeUs, globalStyles, regions, regionOf(region), out) }
    }
}
