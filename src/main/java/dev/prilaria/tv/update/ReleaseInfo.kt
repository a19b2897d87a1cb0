/*
 * Holds one release's metadata. toJson turns it into the text that UpdateManager saves as
 * "ready_manifest" and later reads back with PlayerHelper.parseManifest, writing the fields in a
 * fixed order with url, sha256 and sizeBytes after the abi under "apks".
 */
package dev.prilaria.tv.update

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
        e4.b_2(out).use { writer ->
            writer.apply {
                p()
                E("versionCode"); K(versionCode)
                E("versionName"); N(versionName)
                E("minSdk"); K(minSdk.toLong())
                E("apks")
                p()
                E(abi)
                p()
                E("url"); N(url)
                E("sha256"); N(sha256)
                E("sizeBytes"); K(sizeBytes)
                B()
                B()
                E("releaseNotes"); N(releaseNotes)
                B()
            }
        }
        return out.toString()
    }

    companion object {
        val sha256Pattern = Regex("[0-9a-f]{64}")
        val abiPattern = Regex("[a-z0-9_-]{1,32}")
    }
}
