/*
 * Resolves a playable stream for a video by asking the media service for a player response and,
 * when that answer lacks an adaptive stream, by asking the remaining clients one at a time. Each
 * answer is turned into a StreamInfo that carries a manifest or progressive URL, subtitle tracks,
 * a storyboard layout, separate audio tracks and a loudness correction. resolveStream runs on a
 * shared background worker started by startLookup. Between every blocking step it checks that the
 * lookup is still active and that the signed-in account has not changed. DASH manifests built
 * locally are written to the cache directory and tracked per stream in a shared weak map, so
 * unused files can be pruned.
 */
package dev.prilaria.tv.content.youtube

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.SystemClock
import android.util.Log

import com.dortevo.googlecommon.common.helpers.RetrofitOkHttpHelper
import com.dortevo.mediaserviceinterfaces.MediaItemService
import com.dortevo.mediaserviceinterfaces.data.MediaFormat
import com.dortevo.mediaserviceinterfaces.data.MediaItemFormatInfo
import com.dortevo.sharedutils.helpers.Helpers
import com.dortevo.youtubeapi.app.AppService
import com.dortevo.youtubeapi.common.helpers.AppClient
import com.dortevo.youtubeapi.formatbuilders.mpdbuilder.YouTubeMPDBuilder
import com.dortevo.youtubeapi.service.YouTubeSignInService
import com.dortevo.youtubeapi.service.data.YouTubeMediaItemFormatInfo
import com.dortevo.youtubeapi.track.TrackingService
import com.dortevo.youtubeapi.videoinfo.V2.VideoInfoService
import com.dortevo.youtubeapi.videoinfo.models.VideoInfo

import dev.prilaria.tv.DispatchSupplier
import dev.prilaria.tv.content.ChunkLayout
import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.ContentFilterState
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.Loudness
import dev.prilaria.tv.content.SerialTaskRunner
import dev.prilaria.tv.content.StreamFormat
import dev.prilaria.tv.content.StreamInfo
import dev.prilaria.tv.content.StreamLookups
import dev.prilaria.tv.content.StreamTiming
import dev.prilaria.tv.content.SubtitleTrack
import dev.prilaria.tv.content.Video
import app.dispatch.ComponentHolder
import lookup.CandidateLookup
import worker.BackgroundWork

import java.io.File
import java.io.FileFilter
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.net.URI
import java.net.URISyntaxException
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.min

/**
 * The providers are read through get() and cast where they are used: accountIdProvider must yield
 * a Long revision, accountNameProvider a String and mediaServiceProvider a MediaItemService, or
 * the casts throw.
 */
class YouTubeStreamSource(
    val context: Context,
    val mainHandler: Handler,
    val mediaServiceProvider: DispatchSupplier,
    val accountNameProvider: DispatchSupplier,
    val accountIdProvider: DispatchSupplier,
    val deobfuscatorProvider: ComponentHolder,
    val streamLookups: SerialTaskRunner,
    val watchTimeStore: YouTubeHistoryService
) {
    /**
     * Set by StreamLookups through the callback below; cutShort and its delayed retry compare it
     * by identity, so only the lookup most recently handed over can be cut short or retried, and
     * volatile makes a new value visible to the main handler thread.
     */
    @Volatile
    var listener: StreamLookups.Lookup? = null
    /**
     * Entries are keyed weakly, so a stream's format info disappears once nothing else references
     * that StreamInfo; filled by cacheLookupResult.
     */
    val formatInfoByStream = WeakHashMap<StreamInfo, MediaItemFormatInfo>()
    /**
     * Per-stream access context and phase timings, written by cacheLookupResult alongside
     * formatInfoByStream.
     */
    val clientTimingByStream = WeakHashMap<StreamInfo, StreamTiming>()
    /**
     * StreamLookups receives a setter for listener and cutShort as its cut-short callback.
     */
    val lookups = StreamLookups({ listener = it }, ::cutShort)
    /**
     * The last lambda is the error callback read as onError by resolveStream and initSession; it
     * logs only the stage and the exception class name.
     */
    val sessionController = ScriptController(
        { step -> step() },
        { it },
        { AppService.instance() },
        { stage, error -> Log.w("PrilaRiaSource", "$stage setup failed: ${error.javaClass.simpleName}") }
    )

    /**
     * mimeType is null for progressive URLs; audioLanguages is passed only for locally written
     * DASH manifests, and format only for a progressive stream, where it supplies the size and
     * baseline check, otherwise both dimensions are 0.
     */
    fun createStreamInfo(
        info: MediaItemFormatInfo,
        url: String,
        mimeType: String?,
        audioLanguages: Set<String> = emptySet(),
        format: MediaFormat? = null
    ): StreamInfo {
        // Tracks without a base URL are dropped here, so the !! calls below never throw.
        val subtitles = (info.subtitles ?: emptyList()).filter { it.baseUrl != null }
        val subtitleTracks = subtitles.map { subtitle ->
            var baseUrl = subtitle.baseUrl!!
            // Asks for WebVTT unless the URL already names a format, e.g. "...&lang=en" becomes
            // "...&lang=en&fmt=vtt".
            if (!baseUrl.contains("fmt=")) {
                baseUrl = baseUrl + "&fmt=vtt"
            }
            // A trailing "*" marks the track name in the player response; it is not part of the label
            val label = subtitle.name?.let { raw ->
                (if (raw.endsWith("*")) raw.substring(0, raw.length - 1) else raw).trim().takeIf { it.isNotEmpty() }
            }
            // Language falls back to "und", and the label falls back to the language code and then
            // to an empty string.
            SubtitleTrack(baseUrl, subtitle.languageCode ?: "und", label ?: subtitle.languageCode ?: "")
        }
        // Prefer a manually written track over automatic speech recognition as translation source
        val translationSource = subtitles.filter { it.isTranslatable }.minByOrNull { if (it.type == "asr") 1 else 0 }
        val translation = translationSource?.let { source ->
            val baseUrl = source.baseUrl!!
            val translationUrl = if (!baseUrl.contains("fmt=")) baseUrl + "&fmt=vtt" else baseUrl
            // The translation is a function from target language to URL, e.g. "de" appends
            // "&tlang=de" to the source URL.
            val translate: (String) -> String = { language -> "$translationUrl&tlang=$language" }
            translate
        }
        val live = info.isLive
        // Live streams get no storyboard, and any exception while building one is swallowed by
        // runCatching, leaving it null.
        val storyboard = if (live) {
            null
        } else {
            runCatching {
                info.createStoryboard()?.let { storyboard ->
                    val groupSize = storyboard.groupSize
                    val width = groupSize.width
                    val height = groupSize.height
                    val colCount = groupSize.colCount
                    val rowCount = groupSize.rowCount
                    val durationEachMS = groupSize.durationEachMS
                    // The length is known only when lengthSeconds parses to a positive Int, e.g.
                    // "90" gives 90000 ms; multiplying by 1000L widens to Long before overflow can
                    // occur.
                    val lengthMs = info.lengthSeconds?.toIntOrNull()?.takeIf { it > 0 }?.let { it * 1000L }
                    ChunkLayout(width, height, colCount, rowCount, durationEachMS, lengthMs, storyboard::getGroupUrl)
                }
            }.getOrNull()
        }
        val width = format?.width ?: 0
        val height = format?.height ?: 0
        // itag 18 or a stream of at most 640x360 at up to 30 fps
        val baselineCompatible = if (format == null) {
            false
        } else if (format.iTag == "18") {
            true
        } else if (max(width, height) > 640) {
            false
        } else {
            val shortSide = min(width, height)
            if (shortSide < 1 || shortSide >= 361) {
                false
            } else {
                val fps = format.fps?.toIntOrNull()
                fps != null && fps >= 1 && fps < 31
            }
        }
        // On-demand streams are always seekable; live ones only when DVR is enabled.
        val seekable = !(live && !info.isLiveDvrEnabled)
        var audioTracks: List<StreamFormat> = emptyList()
        // Separate audio tracks are gathered only for non-live answers with DASH formats, and only
        // from adaptive entries whose formatType is 0 and which are not OTF; an entry missing a
        // URL, a MIME type or a parseable bitrate is skipped.
        if (!info.isLive && info.containsDashFormats()) {
            audioTracks = buildList {
                for (adaptive in info.adaptiveFormats ?: emptyList()) {
                    if (adaptive.formatType != 0 || adaptive.isOtf) continue
                    val formatUrl = adaptive.url ?: continue
                    val formatMime = adaptive.mimeType ?: continue
                    val bitrate = adaptive.bitrate?.toIntOrNull() ?: continue
                    val language = adaptive.language
                    var track: StreamFormat? = null
                    if (bitrate > 0) {
                        // For example, `audio/mp4; codecs="mp4a.40.2"` yields baseMime "audio/mp4"
                        // and codecs "mp4a.40.2"; a MIME type without codecs gives an empty codec
                        // string, which matches nothing.
                        val baseMime = formatMime.substringBefore(';').trim()
                        val codecs = formatMime.substringAfter("codecs=", "").substringBefore(';').trim().trim('"')
                        val supportedCodec = if (baseMime == "audio/mp4") {
                            codecs == "mp4a.40.2" || codecs == "mp4a.40.5" || codecs == "mp4a.40.29"
                        } else {
                            baseMime == "audio/webm" && codecs == "opus"
                        }
                        if (supportedCodec) {
                            // A malformed URL only drops this one track instead of failing the
                            // whole StreamInfo.
                            val uri = try {
                                URI(formatUrl)
                            } catch (e: URISyntaxException) {
                                null
                            }
                            if (uri != null) {
                                val host = uri.host
                                // Only signed https playback URLs on googlevideo.com hosts
                                if (host != null && uri.scheme == "https" && uri.userInfo == null &&
                                    uri.rawPath == "/videoplayback" &&
                                    (host.equals("googlevideo.com", ignoreCase = true) ||
                                            host.endsWith(".googlevideo.com", ignoreCase = true)) &&
                                    !NodeUtils.isUnsignedPlaybackUrl(formatUrl)
                                ) {
                                    track = StreamFormat(formatUrl, baseMime, bitrate, language)
                                }
                            }
                        }
                    }
                    if (track != null) {
                        add(track)
                    }
                }
            }
        }
        // factor is 2 − 2 × volumeLevel: 0.5 gives 1.0 and a 0 dB gain, so null; 0.75 gives 0.5,
        // about −6.02 dB; 0.25 gives exactly 1.5, which uses referenceGainDb flagged true; NaN, a
        // factor of 0 or below, or a factor above 1.9501 give no loudness at all.
        val volumeLevel = info.volumeLevel
        var loudness: Loudness? = null
        if (!volumeLevel.isNaN()) {
            val factor = 2.0 - volumeLevel * 2.0
            if (!(factor <= 0.0) && !(factor > 1.9501)) {
                loudness = if (abs(factor - 1.5) < 1e-06) {
                    Loudness(referenceGainDb, true)
                } else {
                    val gain = (log10(factor) * 20).toFloat()
                    if (abs(gain) < 0.001f) null else Loudness(gain, false)
                }
            }
        }
        return StreamInfo(
            url, mimeType, subtitleTracks, live, seekable, translation, storyboard, audioLanguages,
            baselineCompatible, width, height, audioTracks, loudness
        )
    }

    /**
     * Does nothing unless the lookup is the current listener; it cancels every running player call
     * on the shared OkHttp client, whether or not this lookup started it.
     */
    fun cutShort(lookup: StreamLookups.Lookup) {
        if (listener !== lookup) return
        // Abort player requests that are still running for the lookup being cut short
        for (call in RetrofitOkHttpHelper.getClient().dispatcher.runningCalls()) {
            if (!call.isCanceled() && call.request().url.encodedPath.endsWith("/youtubei/v1/player")) {
                call.cancel()
            }
        }
        // The retry runs on the main handler 50 ms later and is skipped if another lookup has
        // become the listener in the meantime.
        mainHandler.postDelayed({ if (listener === lookup) lookups.retry(lookup) }, 50L)
    }

    // The prefetcher's names: the lookups kept by key, the lookup being debugged, the current
    // owner, and starting one lookup.
    val entryCache: StreamLookups get() = lookups
    var debugListener: StreamLookups.Lookup?
        get() = listener
        set(value) { listener = value }
    fun currentContext(): LookupOwner? = currentAccountKey()
    // The player's names for the format infos, the watch-time clock, the guest history and the
    // account id.
    val formatInfos: WeakHashMap<StreamInfo, MediaItemFormatInfo> get() = formatInfoByStream
    val sessionClock: YouTubeHistoryService get() = watchTimeStore
    val localHistory: SerialTaskRunner get() = streamLookups
    val accountSource: YouTubeStreamSource get() = this
    fun currentId(): String? = accountNameProvider.get() as String?
    fun pruneFinished() = lookups.evictStale()
    // The player's names: the lookups by key, the current owner, pruning before a start, and the
    // resolve timings of each stream.
    val requests: StreamLookups get() = lookups
    fun client(): LookupOwner? = currentContext()
    fun touch() = pruneFinished()
    val resolveStats: WeakHashMap<StreamInfo, StreamTiming> get() = clientTimingByStream
    fun start(video: Video, owner: LookupOwner, lookup: StreamLookups.Lookup, reason: String?) =
        startLookup(video, owner, lookup, reason)

    /**
     * Returns null while no account revision is available; the owner id is the account name
     * string, which may itself be null.
     */
    fun currentAccountKey(): LookupOwner? {
        val revision = accountIdProvider.get() as Long? ?: return null
        return LookupOwner(revision, accountNameProvider.get() as String?)
    }

    /**
     * The revision is read again after the selected account is compared, so an account switch
     * during the comparison fails the check; an empty selected account always fails, while a null
     * one is compared through keyOf like any other.
     */
    /** isAccountCurrent under the name the dispatch tasks call. */
    fun isCurrent(expected: LookupOwner): Boolean = isAccountCurrent(expected)

    fun isAccountCurrent(expected: LookupOwner): Boolean {
        val revision = accountIdProvider.get() as Long?
        if (revision != null && revision == expected.revision) {
            val selectedAccount = YouTubeSignInService.instance().selectedAccount
            if ((selectedAccount == null || !selectedAccount.isEmpty) &&
                AccountKeys.keyFor(selectedAccount) == expected.id
            ) {
                val current = accountIdProvider.get() as Long?
                if (current != null && current == expected.revision) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * The candidate's stream and info must be a StreamInfo and a MediaItemFormatInfo, or the casts
     * throw; both per-stream maps are overwritten for a stream seen again, and the same StreamInfo
     * is returned.
     */
    fun cacheLookupResult(
        result: LookupResult,
        accessContext: ContentFilterState
    ): StreamInfo {
        val candidate = result.candidate
        val stream = candidate.stream as StreamInfo
        val formatInfo = candidate.info as MediaItemFormatInfo
        if (formatInfoByStream.put(stream, formatInfo) == null) {
            formatInfo.clientInfo?.clientName
        }
        val timings = result.timings
        clientTimingByStream[stream] = StreamTiming(
            accessContext, timings.waitDurationMs, timings.sessionLookupMs, timings.parts, timings.manifestLookupMs
        )
        return stream
    }

    /**
     * Runs while holding the sign-in service's monitor, so the account checks and the report are
     * not interleaved with other code locking that object; it throws a sign-in error when account
     * is null or differs from the selected account before or after checkAuth.
     */
    @Throws(ContentException::class)
    fun updateWatchTime2(
        info: YouTubeMediaItemFormatInfo,
        position: Int,
        account: String?,
        accountId: Long
    ) {
        val tag = DispatchRunnable.PROGRESS
        val signInService = YouTubeSignInService.instance()
        val started = SystemClock.elapsedRealtime()
        synchronized(signInService) {
            SystemClock.elapsedRealtime()
            if (account == null || AccountKeys.keyFor(signInService.selectedAccount) != account) {
                throw signInRequiredError()
            }
            signInService.checkAuth()
            if (AccountKeys.keyFor(signInService.selectedAccount) != account) {
                throw signInRequiredError()
            }
            SystemClock.elapsedRealtime()
            try {
                // Reports only when the cached timestamp stored for this account equals accountId;
                // otherwise it returns without reporting.
                val cached = watchTimeStore.getCachedTimestamp(account)
                if (cached != null && cached == accountId) {
                    // An unauthenticated, playable answer is first synced from the authenticated
                    // video info unless it is already synced, and is reported only if it is
                    // authenticated afterwards; an authenticated or unplayable answer is reported
                    // directly.
                    if (!info.isAuth && !info.isUnplayable) {
                        if (!info.isSynced) {
                            info.sync(
                                YouTubeMediaItemFormatInfo.from(
                                    VideoInfoService.instance().getAuthVideoInfo(info.videoId, info.clickTrackingParams)
                                )
                            )
                        }
                        if (info.isAuth) {
                            TrackingService.instance().updateWatchTime(
                                info.videoId, position, Helpers.parseFloat(info.lengthSeconds),
                                info.eventId, info.visitorMonitoringData, info.ofParam
                            )
                        }
                    } else {
                        TrackingService.instance().updateWatchTime(
                            info.videoId, position, Helpers.parseFloat(info.lengthSeconds),
                            info.eventId, info.visitorMonitoringData, info.ofParam
                        )
                    }
                }
            } finally {
                if (SystemClock.elapsedRealtime() - started > 250L) {
                    tag.toString()
                }
            }
        }
    }

    /**
     * The timer is created before the task is queued, and key is passed through to the task
     * unchanged.
     */
    fun startLookup(video: Video, owner: LookupOwner, lookup: StreamLookups.Lookup, key: String?) {
        val timer = PhaseTimer()
        BackgroundWork.shared.execute(StreamLookupTask(lookup, key, timer, this, video, owner))
    }

    /**
     * Returns null as soon as the lookup is no longer active, throws a sign-in error when the
     * account changes, and throws UNAVAILABLE when nothing playable is found; every phase is
     * marked on the timer.
     */
    fun resolveStream(
        video: Video,
        owner: LookupOwner,
        lookup: StreamLookups.Lookup,
        timer: PhaseTimer
    ): Result<LookupResult>? {
        if (!isAccountCurrent(owner)) throw signInRequiredError()
        timer.mark("wait")
        YouTubeSignInService.instance().checkAuth()
        if (!lookup.active) return null
        if (!isAccountCurrent(owner)) throw signInRequiredError()
        timer.mark("auth")
        val controller = sessionController
        val onError = controller.onError
        // Script setup failures are logged through onError rather than rethrown, but the read
        // after the try block is outside any catch, so a failure there propagates out of this
        // method.
        if (!controller.session.isInitialized()) {
            try {
                controller.runScript { controller.session.value }
            } catch (e: Exception) {
                onError("script", e)
            } catch (e: LinkageError) {
                onError("script", e)
            }
            controller.session.value
        }
        timer.mark("tvSession")
        if (!lookup.active) return null
        if (!isAccountCurrent(owner)) throw signInRequiredError()
        val playbackTracking = video.playbackTracking
        // The first player response comes from the media service; its client decides where the
        // fallback order below starts.
        var formatInfo: MediaItemFormatInfo? =
            (mediaServiceProvider.get() as MediaItemService).getFormatInfo(video.id, playbackTracking)
        timer.mark(formatInfo?.clientInfo?.clientName ?: "player")
        if (!lookup.active) return null
        if (!isAccountCurrent(owner)) throw signInRequiredError()
        val videoId = video.id
        if (formatInfo != null && !formatInfo.isUnplayable) {
            // Remaining clients, starting after the one that answered first
            val currentClient = formatInfo.clientInfo
            // For clients [A, B, C, D] answered by B, the candidates are C, D, A; if the answering
            // client is not in the list, indexOf gives −1 and all clients are tried in list order.
            val clients = ClientOrder.clients
            val start = clients.indexOf(currentClient)
            val candidates = ArrayList<MediaItemFormatInfo.ClientInfo>(clients.size)
            for (offset in 1..clients.size) {
                val client = clients[(start + offset) % clients.size]
                if (client !== currentClient) {
                    candidates.add(client)
                }
            }
            // clientIndex is the next candidate to ask, settleDeadline is the end of the wait
            // after a progressive fallback, and resolved is the best stream so far.
            var clientIndex = 0
            var settleDeadline = 0L
            var resolved: CandidateLookup? = null
            loop@ while (true) {
                if (lookup.active && isAccountCurrent(owner)) {
                    val info = formatInfo
                    if (info != null) {
                        // A later answer is used only if it agrees with the progressive candidate
                        // already held on live-ness and on a non-null video id.
                        var matches = true
                        val previous = resolved
                        if (previous != null) {
                            val previousInfo = previous.info as MediaItemFormatInfo
                            if (previousInfo.isLive != info.isLive) {
                                matches = false
                            } else {
                                val previousVideoId = previousInfo.videoId
                                matches = previousVideoId != null && previousVideoId == info.videoId
                            }
                        }
                        if (matches) {
                            val hlsManifestUrl = info.hlsManifestUrl
                            val live = info.isLive
                            val stream: StreamInfo?
                            if (live && hlsManifestUrl != null) {
                                stream = createStreamInfo(info, hlsManifestUrl, "application/x-mpegURL")
                            } else {
                                val dashManifestUrl = info.dashManifestUrl
                                if (dashManifestUrl != null) {
                                    stream = createStreamInfo(info, dashManifestUrl, "application/dash+xml")
                                } else {
                                    val supported: List<MediaFormat>? = if (info.containsDashFormats()) {
                                        val adaptiveFormats = info.adaptiveFormats ?: emptyList()
                                        val mimeTypeOf = { format: MediaFormat -> format.mimeType }
                                        val playable = ArrayList<MediaFormat>()
                                        for (format in adaptiveFormats) {
                                            val url = format.url
                                            if (url != null && !url.isBlank() && !NodeUtils.isUnsignedPlaybackUrl(url)) {
                                                playable.add(format)
                                            }
                                        }
                                        // Needs video, and audio too whenever the player offers any
                                        if (!NodeUtils.hasMimeTypePrefix(playable, "video/") ||
                                            NodeUtils.hasMimeTypePrefix(adaptiveFormats, "audio/") &&
                                            !NodeUtils.hasMimeTypePrefix(playable, "audio/")
                                        ) {
                                            null
                                        } else {
                                            playable
                                        }
                                    } else {
                                        null
                                    }
                                    val manifest = if (supported != null) {
                                        YouTubeMPDBuilder.from(FormatInfoDelegate(info, supported)).build()
                                    } else {
                                        null
                                    }
                                    if (supported != null && manifest != null) {
                                        val startTimeMs = info.startTimeMs
                                        val cacheDir = context.cacheDir
                                        // The in-use names are copied while holding the map's
                                        // lock, because iterating a synchronized map requires it;
                                        // with 30 unused "yt-" files the 6 oldest are deleted,
                                        // leftover .tmp files included, and with 24 or fewer none
                                        // are.
                                        val cachedFiles = cacheDir.listFiles(FileFilter { it.name.startsWith("yt-") })
                                        if (cachedFiles != null) {
                                            // Keep at most 24 manifests that no stream refers to any more
                                            val inUse = synchronized(cacheFilesByKey) {
                                                cacheFilesByKey.values.toHashSet()
                                            }
                                            val unused = ArrayList<File>()
                                            for (file in cachedFiles) {
                                                if (!inUse.contains(file.name)) {
                                                    unused.add(file)
                                                }
                                            }
                                            val oldestFirst = unused.sortedBy { it.lastModified() }
                                            for (index in 0 until oldestFirst.size - 24) {
                                                oldestFirst[index].delete()
                                            }
                                        }
                                        // The counter makes each manifest name unique within the
                                        // process, even for repeated lookups of the same video.
                                        val sequence = fileSequence.incrementAndGet()
                                        val target = File(cacheDir, "yt-$videoId-$sequence.mpd")
                                        val temporary = File(cacheDir, "yt-$videoId-$sequence.tmp")
                                        // use closes the manifest stream; a live manifest without
                                        // a positive start time yields null, so this client falls
                                        // through to the progressive check, while a live manifest
                                        // is read as text and rewritten with its start time and an
                                        // on-demand one is copied byte for byte.
                                        val file: File? = manifest.use {
                                            if (live) {
                                                if (startTimeMs <= 0L) {
                                                    return@use null
                                                }
                                                temporary.writeText(
                                                    withLiveStartTime(
                                                        startTimeMs,
                                                        InputStreamReader(manifest, Charsets.UTF_8).readText()
                                                    )
                                                )
                                            } else {
                                                FileOutputStream(temporary).use { output ->
                                                    manifest.copyTo(output, 8192)
                                                }
                                            }
                                            // If the rename fails, the temporary file itself is
                                            // used.
                                            if (temporary.renameTo(target)) target else temporary
                                        }
                                        if (file == null) {
                                            stream = null
                                        } else {
                                            val audioLanguages = supported.asSequence()
                                                .filter { it.language != null }
                                                .map { it.language }
                                                .toSet()
                                            val fileUri = Uri.fromFile(file).toString()
                                            stream = createStreamInfo(info, fileUri, "application/dash+xml", audioLanguages)
                                            // Recording the file name keeps it out of pruning for
                                            // as long as this StreamInfo stays reachable.
                                            cacheFilesByKey[stream] = file.name
                                        }
                                    } else if (hlsManifestUrl != null) {
                                        stream = createStreamInfo(info, hlsManifestUrl, "application/x-mpegURL")
                                    } else {
                                        stream = null
                                    }
                                }
                            }
                            timer.mark("manifest")
                            if (stream != null) {
                                resolved = CandidateLookup(info, stream)
                                break@loop
                            }
                        }
                        // Only the first progressive URL that is non-blank and signed is used.
                        if (resolved == null) {
                            var progressive: StreamInfo? = null
                            for (format in info.urlFormats ?: emptyList()) {
                                val url = format.url
                                if (url == null || url.isBlank() || NodeUtils.isUnsignedPlaybackUrl(url)) {
                                    continue
                                }
                                progressive = createStreamInfo(info, url, null, format = format)
                                break
                            }
                            if (progressive != null) {
                                val candidate = CandidateLookup(info, progressive)
                                resolved = candidate
                                // Other clients get eight more seconds to offer an adaptive stream
                                settleDeadline = SystemClock.elapsedRealtime() + 8000L
                                // Publishing early lets playback start on the progressive stream
                                // while the remaining clients are asked; it is done only for
                                // non-live streams when clients remain, and the account is checked
                                // again on the main thread.
                                if (clientIndex < candidates.size && lookup.active && isAccountCurrent(owner) &&
                                    !progressive.live
                                ) {
                                    val early = LookupResult(candidate, PhaseTimer.toTimings(timer))
                                    mainHandler.post {
                                        if (isAccountCurrent(owner)) lookups.publish(lookup, early)
                                    }
                                }
                            }
                        }
                    }
                    // Another client is asked while any remain and either nothing is resolved yet
                    // or the deadline has not passed.
                    if (clientIndex != candidates.size &&
                        (resolved == null || SystemClock.elapsedRealtime() < settleDeadline)
                    ) {
                        if (!(lookup.active && isAccountCurrent(owner))) {
                            resolved = null
                            break@loop
                        }
                        val client = candidates[clientIndex]
                        try {
                            // Only AppClient candidates can be queried, each after the playback
                            // nonce is reset; any other client yields no answer.
                            formatInfo = if (client is AppClient) {
                                AppService.instance().resetClientPlaybackNonce()
                                YouTubeMediaItemFormatInfo.from(
                                    VideoInfoService.instance().getVideoInfo(client, videoId, playbackTracking)
                                )
                            } else {
                                null
                            }
                            val fetched = formatInfo
                            // An unplayable answer is treated like no answer, so the next pass
                            // skips straight to asking the following client.
                            if (fetched == null || fetched.isUnplayable) {
                                formatInfo = null
                            }
                        } catch (e: Exception) {
                            Log.w("PrilaRiaSource", "${client.clientName} lookup failed: ${e.javaClass.simpleName}")
                            formatInfo = null
                        }
                        timer.mark(client.clientName ?: "client")
                        clientIndex++
                        continue@loop
                    }
                }
                if (!(lookup.active && isAccountCurrent(owner))) {
                    resolved = null
                }
                break@loop
            }
            // Even when a stream was found, an inactive lookup returns null and an account change
            // throws.
            if (!lookup.active) return null
            if (!isAccountCurrent(owner)) throw signInRequiredError()
            val result = resolved
            if (result == null) {
                Log.w("PrilaRiaSource", "No supported DASH, HLS or progressive format")
                throw ContentException(ErrorKind.UNAVAILABLE)
            }
            return Result.success(LookupResult(result, PhaseTimer.toTimings(timer)))
        }
        // No other clients are tried when the first request gives no response at all.
        if (formatInfo == null) {
            Log.w("PrilaRiaSource", "Stream unavailable: no player response from any client")
            throw ContentException(ErrorKind.UNAVAILABLE)
        }
        val reason = formatInfo.playabilityReason?.takeIf { !it.isBlank() }
        val reported = formatInfo.clientInfo
        Log.w("PrilaRiaSource", "Stream unavailable (${reported?.clientName}): PLAYABILITY_UNAVAILABLE")
        // Signed-out viewers of age restricted videos are asked to sign in
        var ageRestricted = false
        // Only for a signed-out owner on an AppClient answer with a known error, a second request
        // decides whether to ask for sign-in because the video is age restricted.
        if (owner.id == null && !formatInfo.isUnknownError && formatInfo.clientInfo is AppClient) {
            val videoInfo: VideoInfo? = VideoInfoService.instance()
                .getVideoInfo(formatInfo.clientInfo as AppClient, videoId, playbackTracking)
            ageRestricted = videoInfo != null && videoInfo.isAgeRestricted
        }
        throw ContentException(
            if (ageRestricted) ErrorKind.SIGN_IN_REQUIRED else ErrorKind.UNAVAILABLE,
            reason
        )
    }

    /**
     * The started flag lets this run once per instance; session creation and the WebView script
     * are queued as two separate background tasks, and onError here catches only failures to queue
     * them, not failures inside the tasks.
     */
    /** The main handler under the name the lookup task posts results by. */
    val handler: Handler get() = mainHandler

    /** A cached lookup asks for the session to be ready before its next use. */
    fun scheduleSessionRefresh(entry: dev.prilaria.tv.content.CacheEntry2) = initSession()

    fun initSession() {
        val onWebViewReady: () -> Unit = { Log.i("PrilaRiaSource", "WebView ready") }
        val controller = sessionController
        val onError = controller.onError
        if (!controller.started) {
            controller.started = true
            try {
                BackgroundWork.shared.execute { controller.session.value }
            } catch (e: Exception) {
                onError("session", e)
            } catch (e: LinkageError) {
                onError("session", e)
            }
            try {
                BackgroundWork.shared.execute { controller.runScript(onWebViewReady) }
            } catch (e: Exception) {
                onError("WebView", e)
            } catch (e: LinkageError) {
                onError("WebView", e)
            }
        }
    }

    companion object {
        /**
         * Shared by all instances, so manifest file names never repeat within a process.
         */
        @JvmField
        val fileSequence = AtomicLong()

        /** The same sequence under the name the cancel tasks read. */
        @JvmField
        val idCounter: AtomicLong = fileSequence

        // Manifest file name per stream that still uses it
        @JvmField
        val cacheFilesByKey: MutableMap<StreamInfo, String> = Collections.synchronizedMap(WeakHashMap())

        @JvmField
        val lock = Any()

        /** The gain for a volume level at the 0.25 floor: at least 20 × log10(1.5) dB. */
        @JvmField
        val referenceGainDb: Float = (log10(1.5) * 20).toFloat()

        /** The lock under the name the lookup task takes it by. */
        @JvmField
        val guLock: Any = lock

        @JvmStatic
        fun signInRequiredError() = ContentException(ErrorKind.SIGN_IN_REQUIRED)
    }
}

// The names other files use for these classes.
typealias YoutubeHost = YouTubeStreamSource
typealias ScriptController = SessionController
typealias ClientOrder = AppClientRegistry
typealias PlaybackPrefetcher = YouTubeStreamSource
/** A finished lookup: the candidate and its phase timings. */
typealias LookupResult = SessionPair

/** A live manifest with its availability start time set and its segment timelines removed. */
fun withLiveStartTime(startTimeMs: Long, mpd: String): String =
    SegmentTimelineUtil.injectAvailabilityStart(startTimeMs, mpd)
