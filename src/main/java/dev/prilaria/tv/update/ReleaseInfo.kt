/*
 * Holds one release's metadata. toJson turns it into the text that UpdateManager saves as
 * "ready_manifest" and later reads back with PlayerHelper.parseManifest, writing the fields in a
 * fixed order with url, sha256 and sizeBytes after the abi under "apks".
 */
package dev.prilaria.tv.update

import com.google.gson.stream.JsonWriter
import java.io.IOException
import java.io.StringWriter

class ReleaseInfo(
    val versionCode: Long,
    val versionName: String,
    val minSdk: Int,
    val abi: String,
    val url: String,
    val sha256: String,
    val sizeBytes: Long,
    val releaseNotes: String
) {
    @Throws(IOException::class)
    fun toJson(): String {
        val out = StringWriter()
        // The writer targets an in-memory StringWriter and is closed by use before the buffered
        // text is returned.
        JsonWriter(out).use { writer ->
            writer.apply {
                beginObject()
                name("versionCode"); value(versionCode)
                name("versionName"); value(versionName)
                name("minSdk"); value(minSdk.toLong())
                name("apks")
                beginObject()
                name(abi)
                beginObject()
                name("url"); value(url)
                name("sha256"); value(sha256)
                name("sizeBytes"); value(sizeBytes)
                endObject()
                endObject()
                name("releaseNotes"); value(releaseNotes)
                endObject()
            }
        }
        return out.toString()
    }

    /** The lowest Android version the release runs on. */
    val minVersion: Int get() = minSdk

    companion object {
        val sha256Pattern = Regex("[0-9a-f]{64}")
        val abiPattern = Regex("[a-z0-9_-]{1,32}")

        // The names the manifest parser reads them by.
        val ABI_PATTERN get() = abiPattern
        val SHA256_PATTERN get() = sha256Pattern
    }
}
