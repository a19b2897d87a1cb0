/*
 * Extension helpers and top-level functions used across the app. They cover range coercion,
 * integer ranges, double bit extraction, regex matching and boxed class lookup, category title
 * resources, and APK self-update through PackageInstaller. They also scan the leading boxes of an
 * ISO media file and emit timed sample-id chunks after a seek. Most functions stand alone;
 * installApk is the exception, writing update details through editInstallPrefs before it commits
 * the session.
 */
package app.util2

import dev.prilaria.tv.MainActivity
import dev.prilaria.tv.R
import dev.prilaria.tv.content.ContentCategory
import dev.prilaria.tv.update.FailureReason
import dev.prilaria.tv.update.InstallException
import dev.prilaria.tv.update.InstallResultReceiver
import dev.prilaria.tv.update.ReleaseInfo
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInstaller
import android.os.Build
import java.io.File
import java.io.Serializable
import java.util.regex.Matcher
import androidx.media3.common.text.Cue
import androidx.media3.common.util.Consumer
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.extractor.ExtractorInput
import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.Subtitle
import androidx.media3.extractor.text.SubtitleParser
import com.google.common.base.Supplier
import io.reactivex.Observer
import io.reactivex.exceptions.Exceptions
import io.reactivex.plugins.RxJavaPlugins

/**
 * Matcher.find(int) resets the matcher and searches from index, so earlier matches are discarded;
 * null means nothing matched from there.
 */
fun Matcher.findMatch(index: Int, input: CharSequence): m7.h_2? {
    return if (find(index)) m7.h_2(this, input) else null
}

/**
 * The conversion runs before the also block, so 300 still yields a truncated byte (44) while the
 * check receives false because 300 shr 8 is 1; negative values also fail that test, since only
 * 0..255 pass.
 */
fun Long.toByteExact(): Byte =

    toInt().toByte().also {

        t4.a_2.f(
            this,
            "out of range: %s",
            this shr 8 == 0L
        )

    }

/**
 * Equal bounds are allowed and return that bound; a NaN receiver fails both comparisons and comes
 * back unchanged.
 */
fun Float.coerceInFloat(minimum: Float, maximum: Float): Float {

    if (minimum > maximum)
        throw IllegalArgumentException(
            "Cannot coerce value to an empty range: maximum $maximum is less than minimum $minimum."
        )

    if (this < minimum) return minimum
    if (this > maximum) return maximum
    return this
}

/**
 * For example, 5.coerceInInt(0, 3) returns 3 and -2 returns 0.
 */
fun Int.coerceInInt(minimum: Int, maximum: Int): Int {

    if (minimum > maximum)
        throw IllegalArgumentException(
            "Cannot coerce value to an empty range: maximum $maximum is less than minimum $minimum."
        )

    if (this < minimum) return minimum
    if (this > maximum) return maximum
    return this
}

fun Long.coerceInLong(minimum: Long, maximum: Long): Long {

    if (minimum > maximum)
        throw IllegalArgumentException(
            "Cannot coerce value to an empty range: maximum $maximum is less than minimum $minimum."
        )

    if (this < minimum) return minimum
    if (this > maximum) return maximum
    return this
}

/**
 * The step of -1 is passed directly, so 5.downTo(2) passes 5, 2 and -1.
 */
fun Int.downTo(to: Int): IntProgression =

    IntProgression.fromClosedRange(this, to, -1)

@Suppress("UNCHECKED_CAST")
fun <T : Any> kotlin.reflect.KClass<T>.toJavaClass(): Class<T> {

    return (this as kotlin.jvm.internal.ClassBasedDeclarationContainer).jClass.run {

        // Primitive classes are mapped to their boxed counterparts
        (if (!isPrimitive) this else when (name) {

            "double" -> Double::class.javaObjectType
            "int" -> Int::class.javaObjectType
            "byte" -> Byte::class.javaObjectType
            "char" -> Char::class.javaObjectType
            "long" -> Long::class.javaObjectType
            "void" -> Void::class.javaObjectType
            "boolean" -> Boolean::class.javaObjectType
            "float" -> Float::class.javaObjectType
            "short" -> Short::class.javaObjectType
            else -> this

        }) as Class<T>
    }
}

/**
 * Math.getExponent yields -1023 for zero and subnormals, the only case that skips the implicit
 * bit; 1.0 has fraction 0 and returns 1 shl 52.
 */
fun Double.doubleMantissaBits(): Long {

    t4.a_2.h("not a normal value", isFinite(this))

    val exponent = Math.getExponent(this)

    val bits = toRawBits()

    val fractionBits = bits and 0x000F_FFFF_FFFF_FFFFL

    // Subnormal values have no implicit leading bit
    return if (exponent == -1023) fractionBits shl 1 else fractionBits or 0x0010_0000_0000_0000L
}

/**
 * The first box must match the ftyp and brand checks below; with skipHeader false, success is
 * decided there. Otherwise later boxes are passed over until one matches the type tested below,
 * and false means a failed read or a malformed header.
 */
fun ExtractorInput.findMetadataAtom(skipHeader: Boolean): Boolean {

    val buffer = ParsableByteArray(16)
    var firstAtomFound = false

    while (true) {
        buffer.reset(8)

        if (!peekFully(
                buffer.data,
                0,
                8,
                true
            )
        ) {
            return false
        }

        var sizeOrLarge = buffer.readUnsignedInt()
        var atomType = buffer.readInt()
        var headerSize = 8


        // A size of 1 means a 64-bit size follows the type
        if (sizeOrLarge == 1L) {
            if (!peekFully(buffer.data, 8, 8, true)) {
                return false
            }

            buffer.setLimit(16)
            sizeOrLarge = buffer.readUnsignedLongToLong()
            headerSize = 16
        }


        // A size smaller than its own header is malformed; this also rejects a size of 0.
        if (sizeOrLarge < headerSize) {
            return false
        }

        // For example, a 24-byte ftyp box with an 8-byte header has a 16-byte payload.
        val payloadSize = (sizeOrLarge - headerSize).toInt()

        if (firstAtomFound) {

            // 1836086884 is the box type "mpvd"
            if (atomType != 1836086884) {
                if (payloadSize != 0) {
                    advancePeekPosition(payloadSize)
                }
                continue
            }

            return true
        }


        // 1718909296 is the box type "ftyp"
        if (atomType != 1718909296) {
            return false
        }
        // The payload must hold at least the 4-byte brand that is read next plus 4 more bytes.
        if (payloadSize < 8) {
            return false
        }

        buffer.reset(4)

        peekFully(buffer.data, 0, 4)

        // 1751476579 is the major brand "heic"
        if (buffer.readInt() != 1751476579) {
            return false
        }

        if (skipHeader) {
            // The brand's 4 bytes are already consumed, so 16 payload bytes leave 12 for this
            // call.
            advancePeekPosition(payloadSize - 4)
            firstAtomFound = true
            continue
        }

        return true
    }
}

/**
 * The pass-through branches come first, so a value already of either type is never wrapped again
 * even if it is Serializable.
 */
fun Supplier<*>.wrapValue(): Supplier<*> = when (this) {


    is r3.w_2 -> this
    is r3.v_2 -> this


    is Serializable -> r3.v_2(this)
    else -> r3.w_2(this)
}

/**
 * Emits one chunk from entry index to entry index + 1; for example, g values 1000 and 1500 give a
 * 500 duration, and zero or negative durations are dropped.
 */
fun Subtitle.emitChunk(index: Int, output: Consumer<CuesWithTiming>) {

    val startTime = getEventTime(index)


    val sampleIds = getCues(startTime)

    if (sampleIds.isEmpty()) {
        return
    }

    // The last entry has no following time to measure against, so it is rejected once it has
    // sample ids.
    if (index == getEventTimeCount() - 1) {
        throw IllegalStateException()
    }


    val durationUs = getEventTime(index + 1) - this.getEventTime(index)
    if (durationUs > 0) {
        output.accept(cuesWithTiming(startTime, durationUs, sampleIds))
    }
}

/**
 * Emits chunks from the seek start to the end and, when seekPosition.b is set, wraps around to
 * emit the chunks before it.
 */
fun Subtitle.seekChunks(seekPosition: SubtitleParser.OutputOptions, output: Consumer<CuesWithTiming>) {

    val startTimeUs = seekPosition.startTimeUs

    // -9223372036854775807 marks an unset start time
    val startSample =


        if (startTimeUs == -9223372036854775807L) {
            0
        } else {


            var index = getNextEventTimeIndex(startTimeUs)

            // A -1 result is treated as past the end, so the forward loop emits nothing.
            if (index == -1) {
                index = getEventTimeCount()
            }

            // Steps back one entry when the previous entry starts exactly at the seek time, so
            // that entry is emitted in full.
            if (
                index > 0 && getEventTime(index - 1) == startTimeUs
            ) {
                index - 1
            } else {
                index
            }
        }


    var emittedPartial = false


    if (
        startTimeUs != -9223372036854775807L &&
        startSample < getEventTimeCount()
    ) {
        val sampleIds = getCues(startTimeUs)


        val sampleTimeUs = getEventTime(startSample)

        if (sampleIds.isNotEmpty()) {
            // A seek time before the next entry's time yields a partial chunk covering only the
            // gap, e.g. 1500 to 2000 gives 500.
            if (seekPosition.startTimeUs < sampleTimeUs) {
                output.accept(
                    cuesWithTiming(
                        seekPosition.startTimeUs,
                        sampleTimeUs - seekPosition.startTimeUs,
                        sampleIds
                    )
                )
                emittedPartial = true
            }
        }
    }


    for (i in startSample..(getEventTimeCount() - 1)) {
        emitChunk(i, output)
    }


    if (seekPosition.outputAllCues) {


        // After a partial chunk the entry before startSample is split, so it is left out of the
        // loop and emitted below as the piece up to the seek time.
        val backwardLimit = if (emittedPartial) {
            startSample - 1
        } else {
            startSample
        }


        for (i in 0..(backwardLimit - 1)) {

            emitChunk(i, output)
        }


        if (emittedPartial) {
            val sampleIds = getCues(startTimeUs)
            val sampleTimeUs = getEventTime(backwardLimit)

            // With startSample 2 and a partial chunk, backwardLimit is 1; the loop emits entry 0,
            // and this piece runs from g(1) to the seek time, e.g. 1000 to 1500 gives 500.
            val durationUs = startTimeUs - getEventTime(backwardLimit)


            output.accept(
                cuesWithTiming(
                    sampleTimeUs,
                    durationUs,
                    sampleIds
                )
            )
        }
    }
}

/**
 * Math.getExponent returns MAX_EXPONENT + 1 for NaN and infinities, so only finite values pass.
 */
fun isFinite(value: Double): Boolean =

    Math.getExponent(value) <= java.lang.Double.MAX_EXPONENT
infix fun Int.until(to: Int): IntRange {
    // Without this guard, to - 1 would wrap to Int.MAX_VALUE; otherwise 0 until 3 passes 0, 2 and
    // 1.
    if (to <= Int.MIN_VALUE) return IntRange.EMPTY
    return IntRange(this, to - 1)
}


abstract class GuardedTask {

    /**
     * Apart from a throw from the two reporting calls, every failure from handle leaves this
     * method as a NullPointerException; other throwables are reported by those calls, then
     * attached as its cause.
     */
    fun execute(target: Observer<*>) {
        return try {
            handle(target)
        } catch (x: NullPointerException) {
            throw x
        } catch (t: Throwable) {
            Exceptions.throwIfFatal(t)
            RxJavaPlugins.onError(t)

            throw NullPointerException("Actually not, but can't pass out an exception otherwise...").also { it.initCause(t) }
        }
    }

    abstract fun handle(target: Observer<*>)
}

// CuesWithTiming takes its cues first; the chunk calls above pass them last.
private fun cuesWithTiming(startTimeUs: Long, durationUs: Long, cues: List<Cue>) =
    CuesWithTiming(cues, startTimeUs, durationUs)
