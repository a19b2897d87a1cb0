/*
 * Collects static helpers used around playback, text views and update checks. Most of them stand
 * alone: ASCII case handling, array and progression arithmetic, parcel and permission helpers,
 * decoder capability probing, and text metrics and padding that fall back to manual work below API
 * 28. The update-manifest helpers form one chain. parseManifest caps the input size and turns
 * parser exceptions into IOException. readManifest walks the JSON object and uses
 * readManifestText, readManifestInteger and requireManifestInteger to check each field, then picks
 * one APK. The abstract class adds two player queries that read from player().
 */
package app.compat

import android.app.AppOpsManager
import android.content.Context
import android.graphics.Paint
import android.media.AudioManager
import android.os.Binder
import android.os.Build
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.text.TextDirectionHeuristic
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.text.method.PasswordTransformationMethod
import android.view.ActionMode
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.TextView

import dev.prilaria.tv.player.PlaybackState
import dev.prilaria.tv.player.VideoQuality

import dev.prilaria.tv.update.ApkEntry
import dev.prilaria.tv.update.ReleaseInfo

import android.media.MediaCodecInfo
import androidx.core.text.PrecomputedTextCompat
import androidx.core.widget.TextViewCompat
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.BackgroundExecutor
import androidx.media3.common.util.ConditionVariable
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo as DecoderInfo
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import com.google.common.collect.ImmutableList
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.MalformedJsonException
import web.UrlBase

import java.io.IOException
import java.io.StringReader
import android.icu.text.DecimalFormatSymbols
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import java.util.regex.Pattern

/**
 * Subclasses supply player(). videoQuality and playbackState both query that wrapper on each call
 * and keep no player state of their own.
 */
abstract class PlayerHelper {

    companion object {
        /** Cached audio manager of the application context. */
        @JvmField
        var audioManager: AudioManager? = null

        /** Upper-cases ASCII letters only; returns [s] itself when nothing changes. */
        @JvmStatic
        fun toUpperCaseAscii(s: String): String {
            // The scan stops at the first lowercase letter and only then copies the string. A
            // string with no lowercase letters costs no allocation and is returned as the same
            // instance. For example, "aB1" copies at index 0 and becomes "AB1".
            val length = s.length
            var i = 0
            while (i < length) {
                val charAt = s[i]
                if (charAt >= 'a' && charAt <= 'z') {
                    val chars = s.toCharArray()
                    // Continues from the current index, because every character before it is
                    // already known to have no lowercase letter.
                    while (i < length) {
                        val c = chars[i]
                        if (c >= 'a' && c <= 'z') {
                            // For ASCII letters, upper and lower case differ only in bit 0x20, so
                            // xor turns 'a' (0x61) into 'A' (0x41). The range check above keeps
                            // the flip away from every non-letter.
                            chars[i] = (c.code xor 0x20).toChar()
                        }
                        i++
                    }
                    return String(chars)
                }
                i++
            }
            return s
        }

        /** Wraps the callback on API 26 and 27 only. */
        @JvmStatic
        fun wrapActionModeCallback(callback: ActionMode.Callback?, view: TextView): ActionMode.Callback? {
            val sdk = Build.VERSION.SDK_INT
            // The instanceof check stops a callback that is already wrapped from being wrapped a
            // second time. On every other API level, and for a null callback, the original comes
            // back unchanged.
            if (sdk >= 26 && sdk <= 27 && callback != null) {
                return TextViewCompat.wrapCustomSelectionActionModeCallback(view, callback)
            }
            return callback
        }

        /** Writes a presence flag followed by the parcelable, if any. */
        @JvmStatic
        fun writeNullableParcelable(parcel: Parcel, parcelable: Parcelable?) {
            // The reader must first read the int flag and call the creator only when it is 1, or
            // the parcel goes out of step. The parcelable is written with flags 0.
            if (parcelable != null) {
                parcel.writeInt(1)
                parcelable.writeToParcel(parcel, 0)
                return
            }
            parcel.writeInt(0)
        }

        @JvmStatic
        fun arrayRangeToString(array: Array<out Any?>, offset: Int, length: Int, owner: Collection<*>): String {
            // The capacity is a guess of about three characters per element plus the brackets. The
            // builder grows when elements print longer.
            val builder = StringBuilder(length * 3 + 2)
            builder.append("[")
            for (i in 0 until length) {
                if (i > 0) {
                    builder.append(", ")
                }
                val element = array[offset + i]
                // An identity match on the owning collection prints a placeholder instead of
                // calling its toString, which would recurse back into this method. Elements are
                // read from offset up to offset plus length minus one, and the caller must keep
                // that range inside the array.
                if (element === owner) {
                    builder.append("(this Collection)")
                } else {
                    builder.append(element)
                }
            }
            return builder.append("]").toString()
        }

        /** Byte length of an address of the given family (1: IPv4, 2: IPv6). */
        @JvmStatic
        fun addressByteLength(family: Int): Int {
            // Any family other than 1 or 2 throws, so callers get no silent default length.
            if (family == 1) {
                return 4
            }
            if (family != 2) {
                throw IllegalArgumentException("unknown address family")
            }
            return 16
        }

        /** Returns 0 when granted, -1 when the permission is denied, -2 when its app op is denied. */
        @JvmStatic
        fun checkSelfPermission(context: Context, permission: String): Int {
            val myPid = android.os.Process.myPid()
            val myUid = android.os.Process.myUid()
            var packageName: String? = context.packageName
            // The permission is checked against this process's own pid and uid. A result of -1
            // returns at once, and the app-op check runs only after the permission itself is held.
            if (context.checkPermission(permission, myPid, myUid) == -1) {
                return -1
            }
            // A permission with no matching app op skips the op check and counts as granted.
            val op = AppOpsManager.permissionToOp(permission)
            if (op != null) {
                if (packageName == null) {
                    // When the context reports no package name, the first package of this uid
                    // stands in. A uid with no packages counts as denied.
                    val packagesForUid = context.packageManager.getPackagesForUid(myUid)
                    if (packagesForUid == null || packagesForUid.size <= 0) {
                        return -1
                    }
                    packageName = packagesForUid[0]
                }
                val ownUid = android.os.Process.myUid()
                val ownPackageName = context.packageName
                val mode: Int
                if (ownUid == myUid && ownPackageName == packageName) {
                    if (Build.VERSION.SDK_INT >= 29) {
                        val appOps = context.getSystemService(AppOpsManager::class.java)
                        val callingUid = Binder.getCallingUid()
                        // With no AppOpsManager the result is 1, a non-zero mode, so the method
                        // returns -2 rather than throwing.
                        var result = if (appOps == null) {
                            1
                        } else {
                            appOps.checkOpNoThrow(op, callingUid, packageName)
                        }
                        // On API 29 and above, the op must be allowed for both the calling uid and
                        // this uid with its attribution package. A non-zero first result skips the
                        // second check.
                        if (result == 0) {
                            val opPackageName = context.opPackageName
                            result = if (appOps != null) appOps.checkOpNoThrow(op, myUid, opPackageName) else 1
                        }
                        mode = result
                    } else {
                        mode = context.getSystemService(AppOpsManager::class.java).noteProxyOpNoThrow(op, packageName)
                    }
                } else {
                    mode = context.getSystemService(AppOpsManager::class.java).noteProxyOpNoThrow(op, packageName)
                }
                // Any mode other than 0 is reported as an app-op denial (-2), not a permission
                // denial (-1).
                if (mode != 0) {
                    return -2
                }
            }
            return 0
        }

        @JvmStatic
        fun concatArrays(first: Array<Any?>, vararg rest: Array<Any?>): Array<Any?> {
            var length = first.size
            for (array in rest) {
                length += array.size
            }
            // copyOf pads the first array with nulls up to the total length, and the loop below
            // fills those slots in order. For example, sizes 2 and 3 give a 5-slot array: first at
            // 0..1, the second array at 2..4.
            val result = first.copyOf(length)
            var position = first.size
            for (array in rest) {
                System.arraycopy(array, 0, result, position, array.size)
                position += array.size
            }
            return result
        }

        /** Compares ignoring the case of ASCII letters only. */
        @JvmStatic
        fun equalsIgnoreAsciiCase(sequence: CharSequence, s: String): Boolean {
            val length = sequence.length
            // A reference match, including when both are the same String, returns true without
            // comparing characters. A length mismatch returns false.
            if (sequence !== s) {
                if (length == s.length) {
                    for (i in 0 until length) {
                        val charAt = sequence[i]
                        val other = s[i]
                        if (charAt != other) {
                            // Setting bit 0x20 and subtracting 'a' maps both cases of a letter to
                            // 0..25. For example, 'A' (0x41) and 'a' (0x61) both give 0. Every
                            // non-letter lands at 26 or above, and a negative difference wraps to
                            // a large char. So unequal characters match only when both are the
                            // same letter.
                            val letter = ((charAt.code or 0x20) - 97).toChar()
                            if (letter >= '\u001a' || letter != ((other.code or 0x20) - 97).toChar()) {
                                return false
                            }
                        }
                    }
                    return true
                }
                return false
            }
            return true
        }

        /**
         * 2 when an H.264 decoder covers the probed performance point, 1 when decoders list
         * performance points but none covers it, else 0.
         */
        @JvmStatic
        fun avcPerformancePointCoverage(secure: Boolean): Int {
            try {
                val formatBuilder = Format.Builder()
                // Only the MIME type is set on the probe format, so decoder lookup depends on the
                // MIME type alone. The normalized value comes back through the built format.
                formatBuilder.setSampleMimeType(MimeTypes.normalizeMimeType("video/avc"))
                val format = formatBuilder.build()
                val mimeType = format.sampleMimeType
                if (mimeType != null) {
                    val decoders = MediaCodecUtil.getDecoderInfos(mimeType, secure, false)
                    // Decoders for an alternative MIME type, when DecoderSelector names one, are
                    // added after the primary list, so primary decoders are checked first.
                    val alternativeMimeType = MediaCodecUtil.getAlternativeCodecMimeType(format)
                    val alternatives = if (alternativeMimeType == null) {
                        ImmutableList.of<DecoderInfo>()
                    } else {
                        MediaCodecUtil.getDecoderInfos(alternativeMimeType, secure, false)
                    }
                    val listBuilder = ImmutableList.builder<DecoderInfo>()
                    listBuilder.addAll(decoders)
                    listBuilder.addAll(alternatives)
                    val all = listBuilder.build()
                    for (i in 0 until all.size) {
                        val capabilities = (all.get(i) as DecoderInfo).capabilities
                        if (capabilities != null) {
                            val videoCapabilities = capabilities.videoCapabilities
                            if (videoCapabilities != null) {
                                val supportedPerformancePoints = videoCapabilities.supportedPerformancePoints
                                // The first decoder that lists a non-empty set of performance
                                // points settles the result. Decoders after it are never looked
                                // at, even when this one covers nothing and returns 1.
                                if (supportedPerformancePoints != null && !supportedPerformancePoints.isEmpty()) {
                                    // The 720p60 point is built only once a decoder with performance
                                    // points has been found.
                                    val point = MediaCodecInfo.VideoCapabilities.PerformancePoint(1280, 720, 60)
                                    for (j in 0 until supportedPerformancePoints.size) {
                                        if (supportedPerformancePoints[j].covers(point)) {
                                            return 2
                                        }
                                    }
                                    return 1
                                }
                            }
                        }
                    }
                }
            } catch (e: MediaCodecUtil.DecoderQueryException) {
            }
            return 0
        }

        /** Off the main thread the audio manager is fetched on a background thread. */
        @JvmStatic
        fun getAudioManager(context: Context): AudioManager = synchronized(PlayerHelper::class.java) {
            // The whole body runs under the class lock, so concurrent callers are serialized.
            val applicationContext = context.applicationContext
            if (applicationContext != null) {
                audioManager = null
            }
            val current = audioManager
            if (current != null) {
                return current
            }
            val looper = Looper.myLooper()
            // A thread with a looper other than the main one hands the lookup to a background
            // executor and blocks until the waiter is released. What it returns is whatever
            // audioManager holds after that wait. A thread with no looper, or the main thread,
            // fetches the service directly and caches it.
            if (looper != null && looper != Looper.getMainLooper()) {
                val waiter = ConditionVariable()
                BackgroundExecutor.get().execute { audioManager = applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager; waiter.open() }
                waiter.block()
                return audioManager!!
            }
            val systemService = applicationContext.getSystemService("audio") as AudioManager
            audioManager = systemService
            return systemService
        }

        /** Last element of the progression from [start] to [end] with [step]. */
        @JvmStatic
        fun progressionLastElement(start: Int, end: Int, step: Int): Int {
            // For a positive step the result is end minus the gap between end and start modulo
            // step. For example, start 0, end 10, step 3: endMod 1, startMod 0, diff 1, result 9
            // (0, 3, 6, 9). The extra additions of step turn Kotlin's signed remainders into
            // non-negative ones.
            if (step > 0) {
                if (start < end) {
                    val endRem = end % step
                    val endMod = if (endRem < 0) endRem + step else endRem
                    val startRem = start % step
                    val diff = (endMod - (if (startRem < 0) startRem + step else startRem)) % step
                    return end - (if (diff < 0) diff + step else diff)
                }
            } else {
                // A zero step throws. An empty progression, where start is past end in the step's
                // direction, returns end unchanged.
                if (step >= 0) {
                    throw IllegalArgumentException("Step is zero.")
                }
                if (start > end) {
                    // The descending case is the mirror image. For example, start 10, end 0, step
                    // -3: negStep 3, startMod 1, endMod 0, diff 1, result 1 (10, 7, 4, 1).
                    val negStep = -step
                    val startRem = start % negStep
                    val startMod = if (startRem < 0) startRem + negStep else startRem
                    val endRem = end % negStep
                    val diff = (startMod - (if (endRem < 0) endRem + negStep else endRem)) % negStep
                    return (if (diff < 0) diff + negStep else diff) + end
                }
            }
            return end
        }

        @JvmStatic
        fun textMetricsParams(view: TextView): PrecomputedTextCompat.Params {
            val sdk = Build.VERSION.SDK_INT
            // From API 28 the platform params are used as they are. Below that, the params are
            // built by hand from a copy of the view's paint, so later changes to the view's paint
            // don't reach them.
            if (sdk >= 28) {
                return PrecomputedTextCompat.Params(view.textMetricsParams)
            }
            val paint = TextPaint(view.paint)
            var heuristic: TextDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR
            val breakStrategy = view.breakStrategy
            val hyphenationFrequency = view.hyphenationFrequency
            // Password fields are always laid out left to right, whatever the view's text
            // direction.
            if (view.transformationMethod is PasswordTransformationMethod) {
                heuristic = TextDirectionHeuristics.LTR
            } else {
                if (sdk >= 28 && (view.inputType and 0xf) == 3) {
                    val directionality = Character.getDirectionality(
                        DecimalFormatSymbols.getInstance(view.textLocale).digitStrings[0]
                            .codePointAt(0)
                    )
                    heuristic = if (directionality != Character.DIRECTIONALITY_RIGHT_TO_LEFT &&
                        directionality != Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC
                    ) {
                        TextDirectionHeuristics.LTR
                    } else {
                        TextDirectionHeuristics.RTL
                    }
                } else {
                    // A layout direction of 1 is right-to-left in View. It only affects the
                    // default case below.
                    val rtl = view.layoutDirection == 1
                    // The cases follow TextView's text direction constants: any-RTL, LTR, RTL,
                    // locale and first-strong-RTL map to the matching heuristic. Case 6
                    // (first-strong-LTR) keeps the initial FIRSTSTRONG_LTR. Any other value, such
                    // as inherit or first-strong, uses FIRSTSTRONG_RTL in an RTL layout and
                    // FIRSTSTRONG_LTR otherwise.
                    when (view.textDirection) {
                        2 -> heuristic = TextDirectionHeuristics.ANYRTL_LTR
                        3 -> heuristic = TextDirectionHeuristics.LTR
                        4 -> heuristic = TextDirectionHeuristics.RTL
                        5 -> heuristic = TextDirectionHeuristics.LOCALE
                        6 -> {}
                        7 -> heuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL
                        else -> if (rtl) {
                            heuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL
                        }
                    }
                }
            }
            return PrecomputedTextCompat.Params.Builder(paint).setTextDirection(heuristic).setBreakStrategy(breakStrategy).setHyphenationFrequency(hyphenationFrequency).build()
        }

        /** Reads a positive integer given as a JSON number, at most [max]. */
        @JvmStatic
        @Throws(IOException::class)
        fun readManifestInteger(reader: JsonReader, name: String, max: Long): Long {
            // Only token kind 7 is accepted. Its text is then parsed as a Long, so a value like
            // 1.5 or one beyond Long's range fails with the "Invalid" message. Zero and negatives
            // fail the range check.
            if (reader.peek() != JsonToken.NUMBER) {
                throw IOException("Invalid manifest integer: $name")
            }
            val text = reader.nextString()
            val value = text.toLongOrNull() ?: throw IOException("Invalid manifest integer: $name")
            if (value < 1L || value > max) {
                throw IOException("Manifest integer out of range: $name")
            }
            return value
        }

        /** Whether the audio device type is a Bluetooth one on this API level. */
        @JvmStatic
        fun isBluetoothAudioDevice(type: Int): Boolean {
            // 7 and 8 count on every API level. 26 and 27 count only from API 31, and 30 only from
            // API 33. For example, type 30 on API 32 returns false.
            if (type != 8 && type != 7) {
                val sdk = Build.VERSION.SDK_INT
                if (sdk >= 31 && (type == 26 || type == 27)) {
                    return true
                }
                return sdk >= 33 && type == 30
            }
            return true
        }

        @JvmStatic
        fun isUpperCaseAscii(c: Char): Boolean = c >= 'A' && c <= 'Z'

        @JvmStatic
        fun walkParentsForHint(connection: InputConnection?, info: EditorInfo, view: TextView) {
            if (connection != null && info.hintText == null) {
                var parent = view.parent
                while (parent is View) {
                    parent = parent.parent
                }
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun parseManifest(json: String?, baseUrl: UrlBase, abis: List<*>): ReleaseInfo {
            // Input over 65536 characters is rejected before any parsing. A null input is rejected
            // the same way.
            if (json == null || json.length > 65536) {
                throw IOException("Manifest missing or too large")
            }
            try {
                // The parser's runtime exceptions are turned into IOException below, so callers
                // handle a single checked type for every malformed manifest.
                return readManifest(JsonReader(StringReader(json)), baseUrl, abis)
            } catch (e: IllegalStateException) {
                throw IOException("Invalid manifest JSON or field")
            } catch (e: NumberFormatException) {
                throw IOException("Invalid manifest JSON or field")
            } catch (e: MalformedJsonException) {
                throw IOException("Invalid manifest JSON or field")
            }
        }

        /** Picks the APK of the first ABI in [abis] that the manifest lists. */
        @JvmStatic
        @Throws(IOException::class)
        @Suppress("UNCHECKED_CAST")
        fun readManifest(reader: JsonReader, baseUrl: UrlBase, abis: List<*>): ReleaseInfo {
            // Holds each top-level field under its JSON name once it has been checked. Its typed
            // contents are read back after the object closes.
            val fields = HashMap<String, Any>()
            reader.beginObject()
            while (reader.hasNext()) {
                val name = reader.nextName()
                // Repeated top-level names are rejected, including names that are otherwise
                // skipped.
                if (fields.containsKey(name)) {
                    throw IOException("Duplicate manifest field: $name")
                }
                when (name) {
                    "releaseNotes" -> fields[name] = readManifestText(reader, name)
                    "minSdk" -> fields[name] = readManifestInteger(reader, name, 2147483647L)
                    "apks" -> {
                        val apks = LinkedHashMap<String, ApkEntry>()
                        reader.beginObject()
                        while (reader.hasNext()) {
                            val abi = reader.nextName()!!
                            // Each ABI key must match ReleaseInfo.ABI_PATTERN and appear only
                            // once.
                            if (!ReleaseInfo.ABI_PATTERN.matches(abi) || apks.containsKey(abi)) {
                                throw IOException("Invalid or duplicate manifest ABI")
                            }
                            // This check runs before the ninth entry is added, so a manifest may
                            // list at most eight APKs.
                            if (apks.size == 8) {
                                throw IOException("Too many manifest APKs")
                            }
                            reader.beginObject()
                            var sha256: String? = null
                            var url: String? = null
                            var sizeBytes: Long? = null
                            while (reader.hasNext()) {
                                val field = reader.nextName()
                                when (field) {
                                    "sizeBytes" -> {
                                        if (sizeBytes != null) {
                                            throw IOException("Duplicate APK field")
                                        }
                                        // An APK size must be between 1 and 536870912 bytes.
                                        sizeBytes = readManifestInteger(reader, field, 536870912L)
                                    }
                                    "url" -> {
                                        if (url != null) {
                                            throw IOException("Duplicate APK field")
                                        }
                                        url = readManifestText(reader, field)
                                    }
                                    "sha256" -> {
                                        if (sha256 != null) {
                                            throw IOException("Duplicate APK field")
                                        }
                                        sha256 = readManifestText(reader, field)
                                    }
                                    else -> reader.skipValue()
                                }
                            }
                            reader.endObject()
                            if (sha256 == null) {
                                throw IOException("Missing APK SHA-256")
                            }
                            // The hash is lower-cased before the pattern check, so hex in either
                            // case is accepted and is stored in lower case.
                            val hash = sha256.lowercase(Locale.ROOT)
                            if (!ReleaseInfo.SHA256_PATTERN.matches(hash)) {
                                throw IOException("Invalid manifest SHA-256")
                            }
                            if (url == null || url.length > 2048) {
                                throw IOException("Missing or invalid APK URL")
                            }
                            // Relative URLs resolve against baseUrl. The 2048-character limit
                            // applies to the URL as written in the manifest, not to the resolved
                            // one.
                            val resolvedUrl = baseUrl.resolve(url).toString()
                            if (sizeBytes == null) {
                                throw IOException("Missing APK size")
                            }
                            apks[abi] = ApkEntry(resolvedUrl, hash, sizeBytes)
                        }
                        reader.endObject()
                        if (apks.isEmpty()) {
                            throw IOException("Manifest lists no APK")
                        }
                        fields[name] = apks
                    }
                    "versionCode" -> fields[name] = readManifestInteger(reader, name, 2147483647L)
                    "versionName" -> fields[name] = readManifestText(reader, name)
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            // After the top-level object, the document must end. Anything else is reported as
            // trailing content.
            if (reader.peek() != JsonToken.END_DOCUMENT) {
                throw IOException("Trailing manifest content")
            }
            val versionName = fields["versionName"] as? String
                ?: throw IOException("Missing manifest text: versionName")
            // The version name must be 1 to 64 characters from digits, ASCII letters, '.', '+' and
            // '-'. Anything else falls through to the exception at the end.
            if (versionName.length <= 64) {
                val pattern = Pattern.compile("[0-9A-Za-z.+-]+")
                if (pattern.matcher(versionName).matches()) {
                    // releaseNotes is optional and defaults to an empty string, but it may not
                    // exceed 16000 characters.
                    val releaseNotes = fields["releaseNotes"] as? String ?: ""
                    if (releaseNotes.length > 16000) {
                        throw IOException("Invalid manifest text length: releaseNotes")
                    }
                    val apks = fields["apks"] as? Map<String?, ApkEntry>
                        ?: throw IOException("Missing manifest APKs")
                    var selectedAbi: String? = null
                    // The device's ABI order decides, not the manifest's order. The first ABI in
                    // abis that has an entry wins. For example, with abis ["arm64-v8a",
                    // "armeabi-v7a"] and both listed, arm64-v8a is chosen.
                    for (candidate in abis) {
                        if (apks.containsKey(candidate as String?)) {
                            selectedAbi = candidate
                            break
                        }
                    }
                    if (selectedAbi == null) {
                        throw IOException("No APK for this device's ABIs")
                    }
                    val apk = apks.getValue(selectedAbi)
                    return ReleaseInfo(
                        requireManifestInteger(fields, "versionCode", 2147483647L), versionName,
                        requireManifestInteger(fields, "minSdk", 1000L).toInt(), selectedAbi,
                        apk.url, apk.sha256, apk.sizeBytes, releaseNotes
                    )
                }
            }
            throw IOException("Invalid manifest version name")
        }

        @JvmStatic
        @Throws(IOException::class)
        fun requireManifestInteger(fields: HashMap<String, Any>, key: String, max: Long): Long {
            // A missing key and a value of the wrong type both give the same "Missing" error.
            val value = fields[key] as? Long ?: throw IOException("Missing manifest integer: $key")
            if (value > max) {
                throw IOException("Manifest integer out of range: $key")
            }
            return value
        }

        @JvmStatic
        fun clearRange(array: Array<Any?>, fromIndex: Int, toIndex: Int) {
            // fromIndex is inclusive and toIndex is exclusive. An index outside the array throws
            // partway through, leaving the earlier slots already cleared.
            for (i in fromIndex until toIndex) {
                array[i] = null
            }
        }

        @JvmStatic
        fun setFirstBaselineToTopHeight(view: TextView, firstBaselineToTopHeight: Int) {
            if (firstBaselineToTopHeight < 0) {
                throw IllegalArgumentException()
            }
            if (Build.VERSION.SDK_INT >= 28) {
                view.firstBaselineToTopHeight = firstBaselineToTopHeight
                return
            }
            // top or ascent is negative, sitting above the baseline. With includeFontPadding the
            // larger top is used, and otherwise the ascent.
            val fontMetricsInt: Paint.FontMetricsInt = view.paint.fontMetricsInt
            val top = if (view.includeFontPadding) {
                fontMetricsInt.top
            } else {
                fontMetricsInt.ascent
            }
            // Padding changes only when the requested height is larger than the font's own extent.
            // For example, top -20 and a request of 30 give a top padding of 10. A request of 20
            // or less leaves the padding as it is.
            if (firstBaselineToTopHeight > Math.abs(top)) {
                view.setPadding(
                    view.paddingLeft, firstBaselineToTopHeight + top, view.paddingRight, view.paddingBottom
                )
            }
        }

        @JvmStatic
        fun setLastBaselineToBottomHeight(view: TextView, lastBaselineToBottomHeight: Int) {
            if (lastBaselineToBottomHeight < 0) {
                throw IllegalArgumentException()
            }
            // This method has no API 28 branch, so the manual computation runs on every level.
            val fontMetricsInt: Paint.FontMetricsInt = view.paint.fontMetricsInt
            val bottom = if (view.includeFontPadding) {
                fontMetricsInt.bottom
            } else {
                fontMetricsInt.descent
            }
            // bottom or descent is positive, below the baseline. For example, descent 5 and a
            // request of 12 give a bottom padding of 7. Requests of 5 or less change nothing.
            if (lastBaselineToBottomHeight > Math.abs(bottom)) {
                view.setPadding(
                    view.paddingLeft, view.paddingTop, view.paddingRight, lastBaselineToBottomHeight - bottom
                )
            }
        }

        /** Reads a JSON string; only releaseNotes may be blank. */
        @JvmStatic
        @Throws(IOException::class)
        fun readManifestText(reader: JsonReader, name: String): String {
            // Only a string token is accepted, so a number or literal given for a text field is
            // rejected.
            if (reader.peek() != JsonToken.STRING) {
                throw IOException("Invalid manifest text: $name")
            }
            val text = reader.nextString()!!
            // A whitespace-only value is rejected for every field except releaseNotes.
            if (text.isBlank() && name != "releaseNotes") {
                throw IOException("Invalid manifest text: $name")
            }
            return text
        }

        /** Dotted-decimal form of the first four bytes. */
        @JvmStatic
        fun formatIpv4(bytes: ByteArray): String {
            // Masking with 0xff prints each signed byte as 0..255. For example, byte -64 prints as
            // 192. The array needs at least four bytes, and any bytes after the fourth are
            // ignored.
            return StringBuffer().append(bytes[0].toInt() and 0xff).append(".").append(bytes[1].toInt() and 0xff)
                .append(".").append(bytes[2].toInt() and 0xff)
                .append(".").append(bytes[3].toInt() and 0xff).toString()
        }

        /** Lower-cases ASCII letters only; returns [s] itself when nothing changes. */
        @JvmStatic
        fun toLowerCaseAscii(s: String): String {
            val length = s.length
            var i = 0
            while (i < length) {
                // This mirrors toUpperCaseAscii. No copy is made until the first uppercase ASCII
                // letter, and a string without one is returned as the same instance. For example,
                // "Ab" becomes "ab".
                if (isUpperCaseAscii(s[i])) {
                    val chars = s.toCharArray()
                    while (i < length) {
                        val c = chars[i]
                        if (isUpperCaseAscii(c)) {
                            chars[i] = (c.code xor 0x20).toChar()
                        }
                        i++
                    }
                    return String(chars)
                }
                i++
            }
            return s
        }
    }

    /** Quality level of the current video size. */
    fun videoQuality(): Int {
        val player = player()
        // ExoPlayer checks the calling thread before videoSize is read.
        val size = player.videoSize
        // The current width and height are passed to VideoQuality.fromSize, which turns them into
        // the level.
        return VideoQuality.fromSize(size.width, size.height)
    }

    fun playbackState(): PlaybackState {
        val state = player().getPlaybackState()
        // Maps the player's integer state: 2 is buffering, 3 is ready and 4 is ended. Every other
        // value, including unknown ones, becomes IDLE.
        if (state != 2) {
            if (state != 3) {
                if (state != 4) {
                    return PlaybackState.IDLE
                }
                return PlaybackState.ENDED
            }
            return PlaybackState.READY
        }
        return PlaybackState.BUFFERING
    }

    abstract fun player(): ExoPlayer
}
