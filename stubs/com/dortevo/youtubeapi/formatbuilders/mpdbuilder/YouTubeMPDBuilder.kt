/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.formatbuilders.mpdbuilder

import com.dortevo.mediaserviceinterfaces.data.MediaFormat
import com.dortevo.mediaserviceinterfaces.data.MediaItemFormatInfo
import java.io.ByteArrayInputStream
import java.io.InputStream

/**
 * Writes a static DASH manifest (SegmentBase, one AdaptationSet per MIME type and audio language)
 * over the adaptive formats that have a URL and byte ranges.
 */
class YouTubeMPDBuilder private constructor(private val info: MediaItemFormatInfo) {
    fun build(): InputStream {
        val formats = info.adaptiveFormats.orEmpty().filter { it.url != null && it.initRange != null && it.indexRange != null }
        val durationMs = info.lengthSeconds?.toLongOrNull()?.times(1000)
            ?: formats.mapNotNull { it.approxDurationMs?.toLongOrNull() }.maxOrNull() ?: 0L
        val sb = StringBuilder()
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
            .append("<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" profiles=\"urn:mpeg:dash:profile:isoff-on-demand:2011\" type=\"static\"")
            .append(" minBufferTime=\"PT1.500S\" mediaPresentationDuration=\"").append(duration(durationMs)).append("\">\n")
            .append("<Period>\n")
        val sets = formats.groupBy { (it.mimeType?.substringBefore(';')?.trim() ?: "") to it.language }
        for ((key, list) in sets) {
            val (mime, language) = key
            if (mime.isEmpty()) continue
            sb.append("<AdaptationSet mimeType=\"").append(esc(mime)).append("\" subsegmentAlignment=\"true\"")
            if (language != null) sb.append(" lang=\"").append(esc(language)).append('"')
            sb.append(">\n")
            for (f in list) appendRepresentation(sb, f, mime.startsWith("audio/"))
            sb.append("</AdaptationSet>\n")
        }
        sb.append("</Period>\n</MPD>\n")
        return ByteArrayInputStream(sb.toString().toByteArray(Charsets.UTF_8))
    }

    private fun appendRepresentation(sb: StringBuilder, f: MediaFormat, audio: Boolean) {
        val codecs = f.mimeType?.substringAfter("codecs=", "")?.trim()?.trim('"').orEmpty()
        sb.append("<Representation id=\"").append(esc(f.iTag ?: "0")).append("\" bandwidth=\"").append(f.bitrate ?: "0").append('"')
        if (codecs.isNotEmpty()) sb.append(" codecs=\"").append(esc(codecs)).append('"')
        if (audio) {
            f.audioSamplingRate?.let { sb.append(" audioSamplingRate=\"").append(esc(it)).append('"') }
        } else {
            sb.append(" width=\"").append(f.width).append("\" height=\"").append(f.height).append('"')
            f.fps?.let { sb.append(" frameRate=\"").append(esc(it)).append('"') }
        }
        sb.append(">\n")
        if (audio) sb.append("<AudioChannelConfiguration schemeIdUri=\"urn:mpeg:dash:23003:3:audio_channel_configuration:2011\" value=\"2\"/>\n")
        sb.append("<BaseURL>").append(esc(f.url!!)).append("</BaseURL>\n")
            .append("<SegmentBase indexRange=\"").append(f.indexRange).append("\">")
            .append("<Initialization range=\"").append(f.initRange).append("\"/></SegmentBase>\n")
            .append("</Representation>\n")
    }

    private fun duration(ms: Long) = "PT" + ms / 1000 + "." + (ms % 1000).toString().padStart(3, '0') + "S"

    private fun esc(s: String) = s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;")

    companion object {
        @JvmStatic
        fun from(info: MediaItemFormatInfo): YouTubeMPDBuilder = YouTubeMPDBuilder(info)
    }
}
