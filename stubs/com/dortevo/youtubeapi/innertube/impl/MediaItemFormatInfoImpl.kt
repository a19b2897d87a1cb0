/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.innertube.impl

import com.dortevo.mediaserviceinterfaces.data.MediaFormat
import com.dortevo.mediaserviceinterfaces.data.MediaItemFormatInfo
import com.dortevo.mediaserviceinterfaces.data.MediaItemStoryboard
import com.dortevo.mediaserviceinterfaces.data.MediaSubtitle
import com.dortevo.youtubeapi.common.helpers.JsonHelper as J
import com.dortevo.youtubeapi.formatbuilders.mpdbuilder.YouTubeMPDBuilder
import com.dortevo.youtubeapi.videoinfo.models.VideoInfo
import com.google.gson.JsonObject
import io.reactivex.Observable
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import java.io.InputStream
import kotlin.math.pow

/** Streams, captions, manifests and tracking values of one player answer. */
open class MediaItemFormatInfoImpl(info: VideoInfo) : MediaItemFormatInfo {
    private val json: JsonObject = info.json
    private val client = info.client
    private var auth = info.isAuth
    private var synced = false
    private var clickTracking = info.clickTrackingParams
    private val details = J.obj(json, "videoDetails")
    private val streaming = J.obj(json, "streamingData")
    private val status = J.str(json, "playabilityStatus", "status")
    private val adaptive: List<MediaFormat> = J.arr(streaming, "adaptiveFormats")?.map { Format(it.asJsonObject) }.orEmpty()
    private val progressive: List<MediaFormat> = J.arr(streaming, "formats")?.map { Format(it.asJsonObject) }.orEmpty()
    private val subtitles: List<MediaSubtitle> =
        J.arr(json, "captions", "playerCaptionsTracklistRenderer", "captionTracks")?.map { Subtitle(it.asJsonObject) }.orEmpty()
    private var watchtimeUrl = J.str(json, "playbackTracking", "videostatsWatchtimeUrl", "baseUrl")?.toHttpUrlOrNull()

    override fun getAdaptiveFormats(): List<MediaFormat> = adaptive
    override fun getUrlFormats(): List<MediaFormat> = progressive
    override fun getSubtitles(): List<MediaSubtitle> = subtitles
    override fun containsDashFormats() = adaptive.any { it.url != null }
    override fun containsDashUrl() = dashManifestUrl != null
    override fun containsHlsUrl() = hlsManifestUrl != null
    override fun containsMedia() = containsDashFormats() || containsUrlFormats() || containsDashUrl() || containsHlsUrl()
    override fun containsSabrFormats() = serverAbrStreamingUrl != null
    override fun containsUrlFormats() = progressive.any { it.url != null }
    override fun hasExtendedHlsFormats() = false
    override fun createMpdStream(): InputStream = YouTubeMPDBuilder.from(this).build()
    override fun createMpdStreamObservable(): Observable<InputStream> = Observable.fromCallable { createMpdStream() }
    override fun createStoryboard(): MediaItemStoryboard? =
        J.str(json, "storyboards", "playerStoryboardSpecRenderer", "spec")?.let { Storyboard.parse(it) }
    override fun createUrlList(): List<String> = (adaptive + progressive).mapNotNull { it.url }
    override fun getVideoId() = J.str(details, "videoId")
    override fun getTitle() = J.str(details, "title")
    override fun getAuthor() = J.str(details, "author")
    override fun getChannelId() = J.str(details, "channelId")
    override fun getDescription() = J.str(details, "shortDescription")
    override fun getViewCount() = J.str(details, "viewCount")
    override fun getLengthSeconds() = J.str(details, "lengthSeconds")
    override fun getUploadDate() = J.str(json, "microformat", "playerMicroformatRenderer", "uploadDate")
    override fun getClickTrackingParams() = clickTracking
    override fun setClickTrackingParams(clickTrackingParams: String?) { clickTracking = clickTrackingParams }
    override fun getClientInfo(): MediaItemFormatInfo.ClientInfo = client
    override fun getDashManifestUrl() = J.str(streaming, "dashManifestUrl")
    override fun getHlsManifestUrl() = J.str(streaming, "hlsManifestUrl")
    override fun getServerAbrStreamingUrl() = J.str(streaming, "serverAbrStreamingUrl")
    override fun getVideoPlaybackUstreamerConfig() = J.str(json, "playerConfig", "mediaCommonConfig", "mediaUstreamerRequestConfig", "videoPlaybackUstreamerConfig")
    override fun getEventId() = watchtimeUrl?.queryParameter("ei")
    override fun getVisitorMonitoringData() = watchtimeUrl?.queryParameter("vm")
    override fun getVisitorCookie() = J.str(json, "responseContext", "visitorData")
    override fun getOfParam() = watchtimeUrl?.queryParameter("of")
    override fun getPaidContentText() = J.findFirst(json["paidContentOverlay"], "paidContentOverlayRenderer")?.let { J.text(it, "text") }
    override fun getPlayabilityReason() = J.str(json, "playabilityStatus", "reason")
    override fun getPoToken(): String? = null
    override fun getSegmentDurationUs() = 0
    override fun getStartSegmentNum() = 0
    override fun getStartTimeMs(): Long = J.str(json, "microformat", "playerMicroformatRenderer", "liveBroadcastDetails", "startTimestamp")
        ?.let { runCatching { java.time.OffsetDateTime.parse(it).toInstant().toEpochMilli() }.getOrNull() } ?: 0L
    override fun getStartTimestamp() = J.str(json, "microformat", "playerMicroformatRenderer", "liveBroadcastDetails", "startTimestamp")

    /** 0.5 leaves the volume; a louder than reference video (loudnessDb > 0) gets less. */
    override fun getVolumeLevel(): Float {
        val db = J.at(json, "playerConfig", "audioConfig", "loudnessDb")?.asFloat ?: return 0.5f
        return if (db <= 0f) 0.5f else (1.0 - 10.0.pow(-db / 20.0) / 2.0).toFloat()
    }

    override fun isAuth() = auth
    override fun isCacheActual() = true
    override fun isLive() = J.bool(details, "isLive")
    override fun isLiveContent() = J.bool(details, "isLiveContent")
    override fun isLiveDvrEnabled() = J.bool(details, "isLiveDvrEnabled")
    override fun isStreamSeekable() = !isLive || isLiveDvrEnabled
    override fun isSynced() = synced
    override fun isUnknownError() = status == null || status == "ERROR" && getPlayabilityReason() == null
    override fun isUnplayable() = status != "OK" || !containsMedia()

    override fun sync(other: MediaItemFormatInfo?) {
        synced = true
        val from = other as? MediaItemFormatInfoImpl ?: return
        from.watchtimeUrl?.let { watchtimeUrl = it }
        auth = from.auth
    }

    class Format(private val o: JsonObject) : MediaFormat {
        override fun getUrl() = J.str(o, "url")
        override fun getMimeType() = J.str(o, "mimeType")
        override fun getITag() = J.str(o, "itag")
        override fun getBitrate() = J.str(o, "bitrate")
        override fun getLanguage() = J.str(o, "audioTrack", "id")?.substringBefore('.')
        override fun getFormatType() = if (isOtf) MediaFormat.FORMAT_TYPE_DASH else MediaFormat.FORMAT_TYPE_REGULAR
        override fun isOtf() = J.str(o, "type") == "FORMAT_STREAM_TYPE_OTF"
        override fun getWidth() = J.at(o, "width")?.asInt ?: 0
        override fun getHeight() = J.at(o, "height")?.asInt ?: 0
        override fun getFps() = J.str(o, "fps")
        override fun getQualityLabel() = J.str(o, "qualityLabel")
        override fun getContentLength() = J.str(o, "contentLength")
        override fun getInitRange() = J.obj(o, "initRange")?.let { J.str(it, "start") + "-" + J.str(it, "end") }
        override fun getIndexRange() = J.obj(o, "indexRange")?.let { J.str(it, "start") + "-" + J.str(it, "end") }
        override fun getAudioSamplingRate() = J.str(o, "audioSampleRate")
        override fun getApproxDurationMs() = J.str(o, "approxDurationMs")
    }

    class Subtitle(private val o: JsonObject) : MediaSubtitle {
        override fun getBaseUrl() = J.str(o, "baseUrl")
        override fun getName() = J.text(o, "name")
        override fun getLanguageCode() = J.str(o, "languageCode")
        override fun getType() = J.str(o, "kind")
        override fun isTranslatable() = J.bool(o, "isTranslatable")
    }

    /**
     * Seek preview sheets from the spec "baseUrl|w#h#count#cols#rows#intervalMs#name#sigh|...": the
     * last (largest) level is used; \$L in the URL is the level, \$N the sheet name, in which \$M is
     * the sheet number.
     */
    class Storyboard(private val url: String, private val level: Int, private val name: String, private val sigh: String?,
                     private val size: MediaItemStoryboard.Size) : MediaItemStoryboard {
        override fun getGroupSize() = size

        override fun getGroupUrl(index: Int): String {
            val u = url.replace("\$L", level.toString()).replace("\$N", name.replace("\$M", index.toString()))
            return if (sigh.isNullOrEmpty()) u else u + (if ('?' in u) "&" else "?") + "sigh=" + sigh
        }

        companion object {
            fun parse(spec: String): Storyboard? {
                val parts = spec.split('|')
                if (parts.size < 2) return null
                val f = parts.last().split('#')
                if (f.size < 7) return null
                val n = f.take(6).map { it.toIntOrNull() ?: return null }
                val size = object : MediaItemStoryboard.Size {
                    override fun getWidth() = n[0]
                    override fun getHeight() = n[1]
                    override fun getColCount() = n[3]
                    override fun getRowCount() = n[4]
                    override fun getDurationEachMS() = n[5]
                }
                return Storyboard(parts[0], parts.size - 2, f[6], f.getOrNull(7)?.removePrefix("rs\$"), size)
            }
        }
    }
}
