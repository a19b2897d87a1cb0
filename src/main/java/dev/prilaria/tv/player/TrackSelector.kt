/*
 * Turns the user's session choices for video quality, codec, subtitles and audio voice into Media3
 * track selection parameters and media items, and builds the labels and menu entries that describe
 * those choices. applyTrackSelection is the main path: it starts from createParametersBuilder,
 * which clears every override, then adds a video override from videoTracks, a text override from
 * chooseSubtitle and an audio override from collectAudioOptions. Finally it assigns the result to
 * the player. The quality menu and findSelectedQuality read the mutable videoTracks and
 * previousVideoTracks fields. chooseSubtitle reads selectedSubtitle, and createParametersBuilder
 * reads defaultSize when quality is automatic.
 */
package dev.prilaria.tv.player

import android.content.Context
import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.MimeTypes
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import app.dispatch.ComponentHolder
import dev.prilaria.tv.R
import dev.prilaria.tv.content.MediaSource
import dev.prilaria.tv.content.StreamFormat
import dev.prilaria.tv.content.StreamInfo
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.settings.Codec
import dev.prilaria.tv.settings.LocaleNames
import dev.prilaria.tv.settings.ThemeOption
import menu.CandidateLookup
import java.text.NumberFormat
import java.util.Locale

class TrackSelector(val context: Context) {

    var videoTracks: ComponentHolder = ComponentHolder(15)

    /**
     * Fallback set of quality keys: findSelectedQuality searches it when videoTracks has no close
     * variant, and getVideoQualities merges its keys into the menu.
     */
    var previousVideoTracks: ComponentHolder? = null

    var cachedItems: Any = emptyList<Any>()

    /** The subtitle options of the current item, as createSubtitleMenu lists them (cachedItems). */
    @Suppress("UNCHECKED_CAST")
    var textTracks: List<ImageLoader?>
        get() = cachedItems as List<ImageLoader?>
        set(value) {
            cachedItems = value
        }

    /** PlaybackController's and PlayerMenuController's names for textTracks. */
    var subtitles: List<ImageLoader?> by ::textTracks
    val placeholder: List<ImageLoader?> get() = textTracks
    val selectedTracks: List<ImageLoader?> get() = textTracks

    /** PlaybackController's, QualitySwitcher's and PlayerListener's names for previousVideoTracks. */
    var fallbackTracks: ComponentHolder? by ::previousVideoTracks
    var pendingOverride: ComponentHolder? by ::previousVideoTracks
    var pendingQuality: ComponentHolder? by ::previousVideoTracks

    /** PlayerListener's name for videoTracks. */
    val selection: ComponentHolder
        get() = videoTracks

    /**
     * Viewport width, height and orientation flag passed to setViewportSize only when the quality
     * is automatic; the default of maximum sizes with true leaves the viewport unconstrained.
     */
    var defaultSize: Triple<Int, Int, Boolean> = Triple(Int.MAX_VALUE, Int.MAX_VALUE, true)

    /** MainActivity's name for defaultSize. */
    var initialViewport: Triple<Int, Int, Boolean>
        get() = defaultSize
        set(value) {
            defaultSize = value
        }

    /**
     * Remembered subtitle; chooseSubtitle keeps returning an equivalent option while one exists,
     * before it looks at the language preference.
     */
    var selectedSubtitle: ImageLoader? = null

    /** PlaybackController's and PlayerSelections' names for selectedSubtitle. */
    var pendingSelection: ImageLoader?
        get() = selectedSubtitle
        set(value) {
            selectedSubtitle = value
        }
    var deck: ImageLoader?
        get() = selectedSubtitle
        set(value) {
            selectedSubtitle = value
        }

    /** The names PlaybackController, PlayerMenuController and PlayerSettingsMenu use. */
    fun selectedSubtitle(choices: SessionChoices, options: List<ImageLoader?>) = chooseSubtitle(choices, options)
    fun subtitleLabel(option: ImageLoader?) = getSubtitleLabel(option)
    fun selectedQuality(choices: SessionChoices) = findSelectedQuality(choices)
    fun describeQuality(quality: VideoQuality) = getQualityDetails(quality)

    /** PlaybackController's name for the label of the listed quality with this id. */
    fun qualityLabel(id: String): String = getQualityLabel(getVideoQualities().firstOrNull { it?.id == id })

    /** OverlayClickListener's quality sheet: the listed qualities (null is automatic), the entry of one, its title and details. */
    fun availableQualities(): List<VideoQuality?> = getVideoQualities()
    fun optionFor(quality: VideoQuality?): VideoQuality? = quality
    fun qualityLabel(option: VideoQuality?): String = getQualityTitle(option)
    fun qualityTag(option: VideoQuality?): String? = option?.let(::getQualityDetails)
    fun applyBrandedTitle(player: ExoPlayer, videoId: String, brandedTitle: String) =
        Companion.applyBrandedTitle(player, videoId, brandedTitle)
    fun audioTracks(tracks: Tracks) = collectAudioOptions(tracks)
    fun mediaItem(video: Video, stream: StreamInfo, brandedTitle: String, choices: SessionChoices, audioOnly: StreamFormat?) =
        createMediaItem(video, stream, brandedTitle, choices, format = audioOnly)
    fun buildMediaItem(video: Video, stream: StreamInfo, brandedTitle: String, choices: SessionChoices, tag: Any) =
        createMediaItem(video, stream, brandedTitle, choices, tag)

    /**
     * Uses the default locale with at most one fraction digit and no grouping, so 2500 kbps is
     * shown as 2.5 in the Mbps string.
     */
    private val numberFormat: NumberFormat = NumberFormat.getNumberInstance().apply {
        maximumFractionDigits = 1
        isGroupingUsed = false
    }

    /** PlaybackController's name for applyTrackSelection. */
    fun apply(
        player: ExoPlayer,
        choices: SessionChoices,
        disableVideo: Boolean,
        videoTracks: ComponentHolder,
        textOptions: List<ImageLoader?>,
    ) = applyTrackSelection(player, choices, disableVideo, videoTracks, textOptions)

    /** Rebuild the selection overrides on the player for the current choices. */
    fun applyTrackSelection(
        player: ExoPlayer,
        choices: SessionChoices,
        disableVideo: Boolean,
        videoTracks: ComponentHolder,
        textOptions: List<ImageLoader?>,
    ) {
        // --- video ---
        val targetTrack = VideoQualities.pickClosestVariant(
            choices.quality,
            videoTracks.keys,
            choices.codec.codecName,
        )
        // Stays null when no variant is close to the chosen quality or no entry carries that key,
        // and then all video overrides are cleared.
        var videoOverride: TrackSelectionOverride? = null
        if (targetTrack != null) {
            val matching = videoTracks.options.find { it.format == targetTrack }
            if (matching != null) {
                // Prefers the renderer that is already selected and carries the target key, so the
                // override does not move playback to another group with the same key; otherwise it
                // takes the first matching entry's renderer.
                val selectedRenderer = videoTracks.options
                    .firstOrNull { it.format == targetTrack && it.renderer.isSelected }
                    ?.renderer ?: matching.renderer
                // Collects every index in that renderer with the target key, so one override can
                // hold several tracks of the same variant.
                val indices = buildList {
                    videoTracks.options.forEach {
                        if (it.renderer === selectedRenderer && it.format == targetTrack) add(it.index)
                    }
                }
                videoOverride = TrackSelectionOverride(
                    selectedRenderer.mediaTrackGroup,
                    indices,
                )
            }
        }

        // --- params ---
        val params = createParametersBuilder(
            player.trackSelectionParameters,
            choices,
            disableVideo,
            videoOverride != null,
        )

        if (videoOverride != null) {
            params.setOverrideForType(videoOverride)
        } else {
            params.clearOverridesOfType(C.TRACK_TYPE_VIDEO)
        }

        // --- subtitles ---
        val subtitle = chooseSubtitle(choices, textOptions)
        // When a subtitle is found it is forced by track index; the text disable flag set by
        // createParametersBuilder is left as it was.
        if (subtitle != null) {
            params.setOverrideForType(TrackSelectionOverride(subtitle.group.mediaTrackGroup, subtitle.index))
        } else {
            // Explicitly select "off": nothing selected + renderer disabled.
            params.clearOverridesOfType(C.TRACK_TYPE_TEXT)
            // Clearing overrides alone would let the language preference pick a track again, so
            // the renderer is also disabled to keep subtitles off.
            params.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
        }

        // --- audio ---
        val voicedOptions = collectAudioOptions(player.currentTracks)

        // Manual override for the chosen (voice, language) candidate
        val voice = AudioVoices.resolveVoice(
            voicedOptions.map(TrackOption::candidate),
            choices.audio,
            choices.audioPreference,
        )
        // Among the options carrying the resolved voice, the order is: an option already selected,
        // then one whose first track's p equals that of the playing option, then the first option.
        var forcedOverride: TrackOption? = null
        if (voice != null) {
            val matchingCandidates = voicedOptions.filter { it.candidate == voice }
            val playingTrack = voicedOptions.find(TrackOption::hasSelectedTrack)
                ?.let { option -> option.group.getTrackFormat(option.indices.first()).sampleMimeType }
            forcedOverride = matchingCandidates.find(TrackOption::hasSelectedTrack)
                ?: matchingCandidates.find { option ->
                    option.group.getTrackFormat(option.indices.first()).sampleMimeType == playingTrack
                }
                ?: matchingCandidates.firstOrNull()
        }
        if (forcedOverride != null) {
            params.setOverrideForType(
                TrackSelectionOverride(
                    forcedOverride.group.mediaTrackGroup,
                    forcedOverride.indices,
                ),
            )
        } else {
            params.clearOverridesOfType(C.TRACK_TYPE_AUDIO)
        }

        // The builder is compared by value against the player's parameters and assigned only when
        // something differs.
        val newParams = params.build()
        if (newParams != player.trackSelectionParameters) {
            player.trackSelectionParameters = newParams
        }
    }

    fun getPlayingQuality(
        player: ExoPlayer?,
        choices: SessionChoices,
    ): VideoQuality? {
        // Reports the playing format only in automatic mode; with a fixed quality or no player the
        // result is null.
        if (choices.quality != null || player == null) return null
        return player.videoFormat?.let(videoTracks::buildVideoFormatLabel)
    }

    /**
     * Uses the string resource of the quality option whose height matches, else a plain label such
     * as 1440p when no option lists 1440.
     */
    fun getResolutionLabel(height: Int): String =
        ThemeOption.qualityOptions.firstOrNull { it.height == height }?.labelRes?.let(context::getString)
            ?: "${height}p"

    fun createMediaItem(
        video: Video,
        stream: StreamInfo,
        brandedTitle: String,
        choices: SessionChoices,
        tag: Any = stream,
        format: StreamFormat? = null,
    ): MediaItem {
        // A media item built from a single StreamFormat gets no subtitle configurations at all;
        // otherwise the stream's VTT sources are attached along with an optional translated
        // source.
        val subtitles: List<MediaItem.SubtitleConfiguration> = if (format == null) {
            // Offer a translated subtitle track when the stream has none in the requested language
            val mergedSource: MediaSource? = stream.tokenProvider?.let { provider ->
                val requested = (choices.subtitleLanguage ?: Locale.getDefault().language)
                    .takeIf { it.isNotEmpty() && languageKey(it) != "und" }
                when {
                    // The translated track is skipped when there is no token provider, when the
                    // requested language is empty or undetermined, or when a source already has
                    // the same primary subtag.
                    requested == null -> null

                    (stream.formats as List<MediaSource>).map(MediaSource::label)
                        .any { languageKey(it) == languageKey(requested) } -> null

                    else -> {
                        // For Chinese, the default locale is kept unless the request names a
                        // script or country or the device is not Chinese. Then Hant is used for
                        // script Hant or for TW, HK or MO without a script. For example, zh_TW
                        // becomes zh-Hant, and a plain zh on a zh-HK device also becomes zh-Hant.
                        var locale = Locale.getDefault()
                        var languageTag = languageKey(requested)
                        if (languageTag == "zh") {
                            val requestedLocale = Locale.forLanguageTag(requested.replace('_', '-'))
                            if (requestedLocale.script.isNotEmpty() ||
                                requestedLocale.country.isNotEmpty() ||
                                locale.language != "zh"
                            ) {
                                locale = requestedLocale
                            }
                            languageTag = if (locale.script == "Hant" ||
                                (locale.script.isEmpty() && locale.country in setOf("TW", "HK", "MO"))
                            ) {
                                "zh-Hant"
                            } else {
                                "zh-Hans"
                            }
                        }
                        val displayLanguage = Locale.forLanguageTag(languageTag).displayLanguage
                        // Falls back to the tag itself when the platform has no display name for
                        // it.
                        val languageName = if (displayLanguage.isEmpty()) languageTag else displayLanguage
                        MediaSource(
                            uri = (provider as (String) -> String)(languageTag),
                            label = languageTag,
                            kind = context.getString(R.string.player_subtitles_translated, languageName),
                        )
                    }
                }
            }
            ((stream.formats as List<MediaSource>) + listOfNotNull(mergedSource)).map { source ->
                MediaItem.SubtitleConfiguration.Builder(Uri.parse(source.uri))
                    .setMimeType(MimeTypes.TEXT_VTT)
                    .setLanguage(source.label)
                    .setLabel(source.kind)
                    .build()
            }
        } else {
            emptyList()
        }

        return MediaItem.Builder()
            .setMediaId(video.id)
            .setUri(if (format != null) format.url else stream.title)
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setTitle(brandedTitle)
                    .setArtist(video.channel)
                    .build(),
            )
            .setMimeType(format?.mimeType ?: stream.videoId)
            .setSubtitleConfigurations(subtitles)
            .setTag(tag)
            .build()
    }

    fun chooseSubtitle(
        choices: SessionChoices,
        options: List<ImageLoader?>,
    ): ImageLoader? {
        // A remembered subtitle is matched first by exact group and index, then by equal language
        // and label. A match is returned even when subtitles are switched off in the choices.
        val previous = selectedSubtitle
        if (previous != null) {
            val match = options.find {
                it != null && it.index == previous.index && it.group.mediaTrackGroup == previous.group.mediaTrackGroup
            } ?: options.find {
                it != null && it.language == previous.language && it.label == previous.label
            }
            if (match != null) return match
        }
        // The language search runs only when subtitles are on and the requested language parses.
        if (!choices.subtitlesOn) return null
        val requested = LocaleNames.parseLocale(choices.subtitleLanguage) ?: return null
        var best: ImageLoader? = null
        var bestScore = -1
        // Null entries, such as the off entry that createSubtitleMenu puts first, are skipped.
        // Ties keep the earlier option because the comparison is strict.
        for (option in options) {
            if (option == null) continue
            val score = LocaleNames.matchScore(option.language, requested)
            // 4 is a full match, no better option can follow
            if (score == 4) {
                best = option
                break
            }
            if (score > bestScore) {
                best = option
                bestScore = score
            }
        }
        return best
    }

    fun getQualityDetails(quality: VideoQuality): String? {
        // A bitrate of 1000 kbps or more is shown in Mbps and lower values in kbps, so 800 gives
        // 800 and 1234 gives 1.2.
        val bitrate = quality.bitrateKbps?.let { kbps ->
            if (kbps >= 1000) {
                context.getString(R.string.player_quality_mbps, numberFormat.format(kbps / 1000.0))
            } else {
                context.getString(R.string.player_quality_kbps, numberFormat.format(kbps.toLong()))
            }
        }
        // Codec and bitrate are joined with a middle dot; when both are absent the result is null
        // rather than an empty string.
        val details = listOfNotNull(quality.codec, bitrate).joinToString(" \u00b7 ")
        return details.ifEmpty { null }
    }

    fun getQualityLabel(quality: VideoQuality?): String {
        if (quality == null) return context.getString(R.string.quality_auto)
        // The frame rate is kept in hundredths and rounded to the nearest whole number, so 2997
        // becomes 30 and 5994 becomes 60.
        val fpsHundredths = quality.fpsHundredths
        return when {
            fpsHundredths == null -> getResolutionLabel(quality.height)
            else -> context.getString(
                R.string.player_quality_fps,
                getResolutionLabel(quality.height),
                (fpsHundredths + 50) / 100,
            )
        }
    }

    fun getVideoQualities(): List<VideoQuality?> {
        val current = videoTracks.keys
        val previous = previousVideoTracks?.keys.orEmpty()
        return buildList {
            // The leading null entry stands for automatic quality, as getQualityLabel shows.
            add(null) // AUTO
            // Previous keys are merged and re-sorted only when any exist; otherwise the current
            // keys are used in their own order.
            addAll(if (previous.isNotEmpty()) VideoQualities.sortVariants(current + previous) else current)
        }
    }

    fun getQualityTitle(option: VideoQuality?): String {
        val base = getQualityLabel(option)
        val hdr = option?.takeIf { it.hdr }?.let { context.getString(R.string.player_quality_hdr) }
        return hdr?.let { "$base $it" } ?: base
    }

    fun findSelectedQuality(choices: SessionChoices): VideoQuality? {
        val codec = choices.codec
        // Automatic quality gives null. Otherwise the current tracks are tried first, and when
        // previousVideoTracks exists its result is returned even if it is null.
        val selected = choices.quality ?: return null
        VideoQualities.pickClosestVariant(selected, videoTracks.keys, codec.codecName)?.let { return it }
        previousVideoTracks?.let { tracks ->
            return VideoQualities.pickClosestVariant(selected, tracks.keys, codec.codecName)
        }
        return null
    }

    fun getSubtitleLabel(option: ImageLoader?): String =
        option?.label ?: context.getString(R.string.subtitles_off)

    /** PlayerHost's and QualitySwitcher's name for createParametersBuilder. */
    fun buildParameters(
        parameters: TrackSelectionParameters,
        choices: SessionChoices,
        disableVideo: Boolean,
        hasVideoOverride: Boolean,
    ) = createParametersBuilder(parameters, choices, disableVideo, hasVideoOverride)

    fun createParametersBuilder(
        parameters: TrackSelectionParameters,
        choices: SessionChoices,
        disableVideo: Boolean,
        hasVideoOverride: Boolean,
    ): TrackSelectionParameters.Builder {
        // The 16:9 width is rounded to the nearest pixel and one is added, so height 1080 gives
        // (17280 + 8) / 9 + 1 = 1921 and 720 gives 1281. Both dimensions use this value, so a
        // portrait stream of the same size also fits.
        val quality = choices.quality
        // Cap the size at the 16:9 width of the chosen height unless an explicit video override is applied
        val maxSize = if (quality != null && !hasVideoOverride) {
            (quality.height * 16 + 8) / 9 + 1
        } else {
            Int.MAX_VALUE
        }
        // With a fixed quality the viewport is unconstrained, so only the size cap limits the
        // choice; automatic quality uses defaultSize.
        val builder = parameters.buildUpon().setMaxVideoSize(maxSize, maxSize)
        if (quality != null) {
            builder.setViewportSize(Int.MAX_VALUE, Int.MAX_VALUE, true)
        } else {
            builder.setViewportSize(defaultSize.first, defaultSize.second, defaultSize.third)
        }
        // Text is disabled when video is disabled or subtitles are off. clearOverrides removes
        // every override, so applyTrackSelection must add the video, text and audio overrides
        // again after this call.
        val params = builder
            .setTrackTypeDisabled(C.TRACK_TYPE_VIDEO, disableVideo)
            .setTrackTypeDisabled(
                C.TRACK_TYPE_TEXT,
                disableVideo || !choices.subtitlesOn,
            )
            .setPreferredTextLanguage(choices.subtitleLanguage)
            .clearOverrides()
            .setPreferredAudioLanguage(choices.audio?.language)
        // Each codec lists itself first and the other two as fallbacks; AUTO passes an empty list,
        // which clears any preferred video MIME types.
        val mimeTypes = when (choices.codec) {
            Codec.AUTO -> emptyList<String>()
            Codec.AV1 -> listOf(MimeTypes.VIDEO_AV1, MimeTypes.VIDEO_VP9, MimeTypes.VIDEO_H264)
            Codec.VP9 -> listOf(MimeTypes.VIDEO_VP9, MimeTypes.VIDEO_H264, MimeTypes.VIDEO_AV1)
            Codec.H264 -> listOf(MimeTypes.VIDEO_H264, MimeTypes.VIDEO_VP9, MimeTypes.VIDEO_AV1)
        }
        return params.setPreferredVideoMimeTypes(*mimeTypes.toTypedArray())
    }

    fun getAudioLabel(option: TrackOption, allOptions: ArrayList<TrackOption>): String {
        val candidate = option.candidate
        val language = candidate.language?.let { LocaleNames.languageName(it, Locale.getDefault()) }
        // The label falls back from the locale's language name to the track label, then to a
        // numbered unknown label that uses the option's 1-based position in allOptions.
        val base = language ?: option.label ?: context.getString(R.string.audio_unknown, allOptions.indexOf(option) + 1)
        val qualifierRes = when (candidate.kind) {
            Selection.ORIGINAL -> R.string.audio_kind_original
            Selection.DUBBED -> R.string.audio_kind_dubbed
            Selection.AUTO_DUBBED -> R.string.audio_kind_auto_dubbed
            Selection.DESCRIPTIVE -> R.string.audio_kind_descriptive
            // An unknown kind adds no qualifier and returns the bare base label.
            Selection.UNKNOWN -> return base
        }
        return context.getString(R.string.player_audio_voice, base, context.getString(qualifierRes))
    }

    companion object {

        /** PlayerListener's name for createSubtitleMenu. */
        fun textTracksOf(tracks: Tracks) = createSubtitleMenu(tracks)

        /** QualitySwitcher's name for createMediaItem, tagged with the stream. */
        fun buildMediaItem(tracks: TrackSelector, video: Video, stream: StreamInfo, brandedTitle: String, choices: SessionChoices) =
            tracks.createMediaItem(video, stream, brandedTitle, choices)

        /**
         * Only audio tracks the device can handle are kept. Within each group, indices with the
         * same candidate (language plus default flag) form one option, in first-seen order.
         * Options from different groups may still share a candidate.
         */
        fun collectAudioOptions(tracks: Tracks): ArrayList<TrackOption> =
            tracks.groups
                .filter { it.mediaTrackGroup.type == C.TRACK_TYPE_AUDIO }
                .flatMapTo(ArrayList()) { group ->
                    (0 until group.length)
                        .filter { index -> group.getTrackSupport(index) == C.FORMAT_HANDLED }
                        .groupBy { index ->
                            val format = group.getTrackFormat(index)
                            AudioVoices.candidateFor(
                                format.language,
                                format.selectionFlags and C.SELECTION_FLAG_DEFAULT != 0,
                            )
                        }
                        .map { (candidate, indices) ->
                            TrackOption(candidate, group, indices, group.getTrackFormat(indices.first()).label)
                        }
                }

        /**
         * Entry 0 is null, which getSubtitleLabel shows as off. Every handled text track follows,
         * labelled by its format label, then by its language's display name, then by an em dash.
         */
        fun createSubtitleMenu(tracks: Tracks): List<ImageLoader?> =
            buildList {
                add(null)
                tracks.groups.forEach { group ->
                    if (group.mediaTrackGroup.type != C.TRACK_TYPE_TEXT) return@forEach
                    for (index in 0 until group.length) {
                        if (group.getTrackSupport(index) == C.FORMAT_HANDLED) {
                            val fmt = group.getTrackFormat(index)
                            val language = fmt.language
                            val displayLanguage = fmt.label
                                ?: language?.let { Locale.forLanguageTag(it).displayLanguage }
                                ?: "\u2014"
                            add(ImageLoader(group, index, displayLanguage, language))
                        }
                    }
                }
            }

        fun applyBrandedTitle(player: ExoPlayer, videoId: String, brandedTitle: String) {
            val item = player.currentMediaItem ?: return
            val metadata = item.mediaMetadata
            // The item is replaced only when it belongs to videoId and its title differs, so
            // repeated calls with the same title change nothing.
            if (item.mediaId != videoId || metadata.title == brandedTitle) return

            player.replaceMediaItem(
                player.currentMediaItemIndex,
                item.buildUpon()
                    .setMediaMetadata(
                        metadata.buildUpon().setTitle(brandedTitle).build(),
                    )
                    .build(),
            )
        }

        /**
         * A menu is returned only when there are at least two handled options and at least two
         * distinct voices after sortVoices.
         */
        fun createAudioMenu(player: ExoPlayer?, choices: SessionChoices): CandidateLookup? {
            player ?: return null
            val options = collectAudioOptions(player.currentTracks)
            if (options.size <= 1) return null
            val languages = AudioVoices.sortVoices(options.map(TrackOption::candidate))
            if (languages.size <= 1) return null

            // Each voice is shown once, using the first option in collection order that carries
            // it.
            val displayOptions = languages.map { voice ->
                options.first { it.candidate == voice }
            }
            val currentOption = options
                .find(TrackOption::hasSelectedTrack)
                ?.candidate

            return CandidateLookup().apply {
                this.options = displayOptions
                // The current entry is the explicit audio choice, then the voice of the playing
                // track, then the first entry.
                current = displayOptions.find { it.candidate == choices.audio }
                    ?: displayOptions.find { it.candidate == currentOption }
                    ?: displayOptions.first()
            }
        }

        /** MainActivity's name for the audio menu. */
        fun audioOptions(player: ExoPlayer?, choices: SessionChoices): CandidateLookup? = createAudioMenu(player, choices)

        // Primary language subtag, lower-cased, of a language tag
        private fun languageKey(tag: String): String =
            tag.substringBefore('-').substringBefore('_').lowercase(Locale.ROOT)
    }

}

/** The names PlaybackController and MainActivity use for this class. */
typealias TrackSelection = TrackSelector
typealias TrackState = TrackSelector
