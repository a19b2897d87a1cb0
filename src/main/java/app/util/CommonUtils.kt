/*
 * Collects small stateless helpers: string building for messages and log lines, mapping of integer
 * token codes to names or kinds, closing resources by their type, and thin forwarders that pass
 * their arguments on to player, extractor, image and logging objects. No function keeps state
 * between calls. appendIntAndString, appendTwo and appendAll write into the caller's
 * StringBuilder, so the caller sees the added text after the call returns.
 */
package app.util

import android.content.ContentProviderClient
import android.content.res.TypedArray
import android.drm.DrmManagerClient
import android.media.MediaDrm
import android.media.MediaMetadataRetriever
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import callbacks.ChunkSink
import com.google.common.collect.ImmutableList as CueList
import compat.AutoHideController
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.content.youtube.ImageLoader
import dev.prilaria.tv.player.PlayerHost
import extractor.EventSink
import com.google.gson.stream.JsonReader as TokenReader
import mediacommon.SparseBooleanSet
import mediautil.Log2
import mediautil.SampleData
import subtitle.ChunkExtractor
import subtitle.ExtractResult
import subtitle.SeekPosition
import java.util.concurrent.ExecutorService

fun isNotNull(value: Any?): Boolean = value != null

/**
 * Maps token codes 1 to 10 to their names. Any other code, including 0, returns the four-letter
 * text "null" rather than a null reference.
 */
fun tokenTypeName(type: Int): String = when (type) {
    1 -> "BEGIN_ARRAY"
    2 -> "END_ARRAY"
    3 -> "BEGIN_OBJECT"
    4 -> "END_OBJECT"
    5 -> "NAME"
    6 -> "STRING"
    7 -> "NUMBER"
    8 -> "BOOLEAN"
    9 -> "NULL"
    10 -> "END_DOCUMENT"
    else -> "null"
}

fun decodeBytes(
    extractor: ChunkExtractor,
    data: ByteArray,
    length: Int,
): ExtractResult {
    // Cues collect in builder through the sink, and build runs only after parse returns, so the
    // result holds every cue parsed from the first length bytes.
    val builder = CueList.builder<Any>()
    val sink = ChunkSink(10, builder)
    // Parsing always starts at offset 0 and stops at length, not at the end of data.
    extractor.parse(data, 0, length, SeekPosition.DEFAULT, sink)
    return ExtractResult(builder.build())
}

fun dispatchEvent(
    sink: EventSink,
    data: SampleData,
    eventType: Int,
) {
    // The last argument passed to sampleData is always 0 here.
    sink.sampleData(data, eventType, 0)
}

// Unknown types throw a NullPointerException.
fun toKind(type: Int): Int = when (type) {
    1 -> 0
    2 -> 1
    3 -> 2
    4 -> 3
    5 -> 7
    6 -> 8
    7 -> 9
    8 -> 10
    9 -> 11
    10 -> 12
    11 -> 13
    else -> throw NullPointerException()
}

fun loadImageInto(
    loader: ImageLoader,
    video: Video,
    target: ImageView,
) {
    loader.loadVideo(video, target, false)
}

/**
 * Int arithmetic wraps on overflow. For example, a base hash of 10 with offset 2 and mod 3 gives
 * (10 + 2) * 3 = 36.
 */
fun hashCombine(
    base: String,
    offset: Int,
    mod: Int,
): Int = (base.hashCode() + offset) * mod

/**
 * For start 3, end 7, prefix "r=" and separator "-", the result is "r=3-7".
 */
fun joinWithNumbers(
    start: Int,
    end: Int,
    prefix: String,
    separator: String,
): String = StringBuilder(prefix)
    .append(start)
    .append(separator)
    .append(end)
    .toString()

fun appendInt(
    value: Int,
    base: String,
): String = StringBuilder(base).append(value).toString()

fun appendLong(
    value: Long,
    base: String,
): String = StringBuilder(base).append(value).toString()

fun appendViewText(
    view: RecyclerView,
    base: StringBuilder,
): String = base
    // RecyclerView's exception label: the view, its adapter, layout manager and context.
    .append(' ').append(view).append(", adapter:").append(view.adapter)
    .append(", layout:").append(view.layoutManager).append(", context:").append(view.context)
    .toString()

fun concatWithInt(
    start: String,
    value: Int,
    end: String,
): String = StringBuilder(start).append(value).append(end).toString()

fun concat(
    first: String,
    second: String,
): String = first + second

fun concat3(
    first: String,
    second: String,
    third: String,
): String = first + second + third

/**
 * The list is appended through its toString, so [1, 2] with start "(" and end ")" gives "([1,
 * 2])".
 */
fun joinWithList(
    start: String,
    end: String,
    values: List<*>,
): String = StringBuilder(start).append(values).append(end).toString()

/**
 * Changes the caller's builder, and the returned text includes whatever the builder already held.
 */
fun appendIntAndString(
    builder: StringBuilder,
    value: Int,
    suffix: String,
): String {
    builder.append(value)
    builder.append(suffix)
    return builder.toString()
}

fun appendTwo(
    builder: StringBuilder,
    first: String,
    second: String,
): String {
    builder.append(first)
    builder.append(second)
    return builder.toString()
}

/**
 * Returns the builder rather than a String so that callers can keep appending to it.
 */
fun startBuilder(
    start: String,
    value: Int,
    end: String,
): StringBuilder = StringBuilder(start).append(value).append(end)

fun buildMixed(
    start: String,
    value: Int,
    middle: String,
    end: Int,
    suffix: String,
): StringBuilder = StringBuilder(start)
    .append(value)
    .append(middle)
    .append(end)
    .append(suffix)

fun buildFive(
    start: String,
    first: String,
    second: String,
    third: String,
    end: String,
): StringBuilder = StringBuilder(start).append(first).append(second).append(third).append(end)

/**
 * If first equals second, the second put replaces the first, and the map keeps otherValue.
 */
fun putPair(
    value: Int,
    map: HashMap<String, Int>,
    first: String,
    otherValue: Int,
    second: String,
) {
    map[first] = value
    map[second] = otherValue
}

@Throws(Exception::class)
fun closeResource(resource: AutoCloseable?) {
    // Chooses the close or release call by runtime type. A null argument matches no branch and
    // reaches the else branch, which throws IllegalArgumentException.
    when (resource) {
        is AutoCloseable -> resource.close()
        is ExecutorService -> AutoHideController.shutdown(resource)
        is TypedArray -> resource.recycle()
        is MediaMetadataRetriever -> resource.release()
        is MediaDrm -> resource.release()
        is DrmManagerClient -> resource.release()
        is ContentProviderClient -> resource.release()
        else -> throw IllegalArgumentException()
    }
}

fun storeWithIntKey(
    tag: String,
    value: Int,
    out: String,
) {
    // The message is tag followed by value, and out is passed as the first argument to Log2.log.
    Log2.log(out, StringBuilder(tag).append(value).toString())
}

fun storeWithKey(
    tag: String,
    key: String,
    out: String,
) {
    Log2.log(out, StringBuilder(tag).append(key).toString())
}

fun appendAll(
    builder: StringBuilder,
    first: String,
    second: String,
    third: String,
    fourth: String,
) {
    builder.append(first)
    builder.append(second)
    builder.append(third)
    builder.append(fourth)
}

fun registerWrapper(
    source: SparseBooleanSet,
    sink: EventSink,
) {
    // Builds the format from the source and hands it to the sink.
    sink.format(source.build())
}

// Reads the next string from the reader and compares it with valueHint.
fun matchesValue(
    reader: TokenReader,
    expected: String,
    valueHint: String,
): Boolean {
    // Kotlin's == compares string content, not references.
    val value: String = reader.nextString()
    return value == valueHint
}
