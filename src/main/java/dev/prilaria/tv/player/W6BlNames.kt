package dev.prilaria.tv.player

import java.util.WeakHashMap

/**
 * MainActivity.onStart's call after it restarts the progress tick: onStop paused the player and
 * reset the controls, so the transport, track and chapter buttons are rebuilt from the player as it
 * is now (does nothing without a player).
 */
fun PlaybackController.restoreSession() = refreshControls()

/** The track selectors MultiTypeCallback made for each handle that keeps one. */
private val keptSelectors = WeakHashMap<PlayerHandle, HdrTrackSelector>()

/** Whether MultiTypeCallback's track-selector factory keeps its selector on this handle; nothing asks it to. */
val PlayerHandle.retainSelector: Boolean get() = false

/** The HDR track selector kept for this handle, if retainSelector asked for it. */
var PlayerHandle.selector: HdrTrackSelector?
    get() = synchronized(keptSelectors) { keptSelectors[this] }
    set(value) {
        synchronized(keptSelectors) { if (value == null) keptSelectors.remove(this) else keptSelectors[this] = value }
    }

/*
 * BranchLambda kind 28 is the quality sheet's detail text with the playing quality captured (as
 * PlayerCallback kind 0): Auto shows the playing quality's title, a fixed quality its codec and
 * bitrate. The other kinds label an audio track among all options.
 */
fun TrackSelector.restore(playing: VideoQuality): String = getQualityTitle(playing)
fun TrackSelector.select(quality: VideoQuality): String? = getQualityDetails(quality)
fun TrackSelector.selectOption(option: TrackOption, all: ArrayList<TrackOption>): String = getAudioLabel(option, all)
