/*
 * Implements a Media3 Subtitle over a CaptionLayout: event times come from the labels the layout
 * collects, and getCues builds the cues for one moment. Bitmap blocks become image cues decoded
 * from base64 strings looked up by id; text lines and segments are gathered into builders keyed by
 * style id, cleared of marked spans and extra whitespace, then given that style's layout. Every
 * style id the layout emits must be in styles, since those lookups use !!.
 */
package dev.prilaria.tv.content

import android.graphics.BitmapFactory
import android.text.SpannableStringBuilder
import android.util.Base64
import android.util.Pair
import androidx.media3.common.C
import androidx.media3.common.text.Cue
import androidx.media3.common.util.Util
import androidx.media3.extractor.text.Subtitle
import captions.CaptionLayout
import captions.CaptionSpan
import captions.CaptionStyle
import java.util.Collections
import java.util.TreeMap
import java.util.TreeSet

class BrowseCaptionRenderer(
    private val layout: CaptionLayout,
    images: HashMap<String, *>,
    private val styles: HashMap<String, CaptionStyle>,
    private val bitmaps: HashMap<String, String>,
) : Subtitle {

    /**
     * The layout is handed only a read-only view of the caller's image map.
     */
    private val images: Map<String, *> = Collections.unmodifiableMap(images)

    /** Sorted times at which the captions change. */
    private val starts: LongArray =
        TreeSet<Long>().let { times ->
            layout.collectLabels(times, false)
            // The TreeSet has already sorted the times and dropped duplicates.
            times.toLongArray()
        }

    override fun getEventTimeCount(): Int = starts.size

    override fun getEventTime(index: Int): Long = starts[index]

    override fun getNextEventTimeIndex(timeUs: Long): Int {
        // Finds the first start strictly after timeUs: with starts 0, 2000 and 5000 and timeUs
        // 2000 it returns 2; past the last start it returns size, mapped to INDEX_UNSET.
        val found = Util.binarySearchCeil(starts, timeUs, false, false)
        return if (found < starts.size) found else C.INDEX_UNSET
    }

    override fun getCues(timeUs: Long): List<Cue> {
        val bitmapGroups = ArrayList<Pair<String, String>>()
        // Each pair holds a style id first and a bitmap id second.
        layout.collectBlocks(timeUs, layout.styles, bitmapGroups)

        // The TreeMap orders text cues by style id, so output order is the same on every call.
        val textGroups = TreeMap<String, Cue.Builder>()
        layout.collectLines(timeUs, false, layout.styles, textGroups)
        layout.collectSegments(timeUs, images, styles, layout.styles, textGroups)

        val result = ArrayList<Cue>()
        for (pair in bitmapGroups) {
            // Blocks whose bitmap id has no data are skipped rather than failing.
            val encodedBitmap = bitmaps[pair.second] ?: continue
            val imageBytes = Base64.decode(encodedBitmap, Base64.DEFAULT)
            val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
            val style = styles[pair.first]!!
            // Placement comes from the style; the line is always a fraction and the position
            // anchored at the start.
            result.add(
                Cue.Builder()
                    .setBitmap(bitmap)
                    .setPosition(style.position)
                    .setPositionAnchor(Cue.ANCHOR_TYPE_START)
                    .setLine(style.line, Cue.LINE_TYPE_FRACTION)
                    .setLineAnchor(style.lineAnchor)
                    .setSize(style.size)
                    .setBitmapHeight(style.height)
                    .setVerticalType(style.verticalType)
                    .build(),
            )
        }

        for ((key, textCue) in textGroups) {
            val style = styles[key]!!
            // The builder must hold a SpannableStringBuilder so the text can be edited in place.
            val cueText = textCue.text!! as SpannableStringBuilder
            // Remove the spans marked for deletion, then collapse runs of spaces
            // and trim spaces around line breaks and at both ends.
            for (span in cueText.getSpans(0, cueText.length, CaptionSpan::class.java)) {
                cueText.replace(cueText.getSpanStart(span), cueText.getSpanEnd(span), "")
            }
            // Collapses each run of spaces to one: in "a   b" the space at 1 finds extra 2,
            // deletes 1 to 3 and leaves "a b".
            var index = 0
            while (index < cueText.length) {
                if (cueText[index] == ' ') {
                    val end = index + 1
                    var next = end
                    while (next < cueText.length && cueText[next] == ' ') next++
                    val extra = next - end
                    if (extra > 0) {
                        cueText.delete(index, index + extra)
                    }
                }
                index++
            }
            // After collapsing at most one leading space can remain, so one deletion suffices.
            if (cueText.isNotEmpty() && cueText[0] == ' ') {
                cueText.delete(0, 1)
            }
            index = 0
            // Drops the single space that collapsing may leave after each line break.
            while (index < cueText.length - 1) {
                if (cueText[index] == '\n' && cueText[index + 1] == ' ') {
                    cueText.delete(index + 1, index + 2)
                }
                index++
            }
            if (cueText.isNotEmpty() && cueText[cueText.length - 1] == ' ') {
                cueText.delete(cueText.length - 1, cueText.length)
            }
            index = 0
            // Drops the single space before each line break.
            while (index < cueText.length - 1) {
                if (cueText[index] == ' ' && cueText[index + 1] == '\n') {
                    cueText.delete(index, index + 1)
                }
                index++
            }
            // Only one trailing line break is removed; two in a row leave one.
            if (cueText.isNotEmpty() && cueText[cueText.length - 1] == '\n') {
                cueText.delete(cueText.length - 1, cueText.length)
            }
            // The style is applied after cleaning, which touched only the text.
            textCue.setLine(style.line, style.lineType)
            textCue.setLineAnchor(style.lineAnchor)
            textCue.setPosition(style.position)
            textCue.setSize(style.size)
            textCue.setTextSize(style.textSize, style.textSizeType)
            textCue.setVerticalType(style.verticalType)
            result.add(textCue.build())
        }
        return result
    }
}
