/*
 * Reads and changes the user's track choices on a PlaybackController. Each change copies the
 * immutable choices with new fields, writes them back and then usually calls ensurePreload so
 * preloading follows them. onSelectionChanged can instead reuse a stream the preloader's switcher
 * has prepared, either by reapplying track selection on the player or by reloading the video at
 * the current point. It always finishes with updateTrackButtons.
 */
package dev.prilaria.tv.player

import dev.prilaria.tv.content.StreamInfo
import dev.prilaria.tv.content.Video

class PlayerSelections(val session: PlaybackController) {

    fun getChoices(): SessionChoices = session.choices

    /** OverlayClickListener's and ActionDispatcher's names for the session and its quality, live and repeat state. */
    val player: PlaybackController get() = session
    val controller: PlaybackController get() = session

    fun currentQuality(): VideoQuality? = session.trackSelector.findSelectedQuality(session.choices)

    fun chooseQuality(quality: VideoQuality?) = onSelectionChanged(quality)

    fun isLive(): Boolean = session.currentVideo?.live == true

    fun restart() = session.restart()

    /** Moves the player into mini mode (ActionDispatcher kind 27), which then tells the activity. */
    fun minimize() =
        dev.prilaria.tv.ActionDispatcher(0, this, PlayerSelections::class.java, "minimize", "minimize()V", 27).invoke()

    /** The chat sheet opens over a player that is on screen. */
    fun isChatAvailable(): Boolean = session.hasPlayer

    fun setRepeatSingle(repeat: Boolean) {
        session.loopAllowed = repeat
    }

    /** PlayerSettingsMenu's names for getChoices, canAdvance and the choices PlayerMenuController reads. */
    fun currentChoices(): SessionChoices = getChoices()
    fun isEnabled(): Boolean = canAdvance()
    @get:JvmName("choicesValue")
    val choices: SessionChoices get() = getChoices()

    fun applyChoice(chosen: TrackOption) {
        // Only the audio field changes; copy keeps the quality and subtitle fields.
        session.choices = session.choices.copy(audio = chosen.raw)
        session.ensurePreload()
    }

    /** MainActivity's audio key: the choices the audio menu is built from, and a voice chosen in it. */
    fun currentAudio(): SessionChoices = getChoices()

    fun chooseAudio(chosen: Any?) = applyChoice(chosen as TrackOption)

    /** PlayerMenuController's name for playing the queue item at [index]. */
    fun playAt(index: Int) = session.playAt(index)

    /** PlayerMenuController's name for applyFilter. */
    fun chooseSubtitle(filter: ImageLoader?) = applyFilter(filter)

    /** Пустой [filter] снимает субтитры. */
    fun applyFilter(filter: ImageLoader?) {
        val choices = session.choices
        // A null filter keeps the previous subtitle language but turns subtitles off, so
        // re-enabling can reuse that language.
        session.choices = choices.copy(
            subtitleLanguage = filter?.language ?: choices.subtitleLanguage,
            subtitlesOn = filter != null,
        )
        session.trackSelector.deck = filter
        session.ensurePreload()
    }

    fun canAdvance(): Boolean {
        // With a current stream, its live flag decides and the queue is not consulted.
        session.currentVideo?.let { return it.live }
        val item = session.getCurrentQueueItem()
        if (item != null) {
            item.refreshIndex()
            val current = item.current as Video?
            if (current != null && current.isDurationUnknown) {
                return true
            }
        }
        return false
    }

    fun onSelectionChanged(selected: QualityTrack?) {
        // These early returns happen before the choices change, so a call with no player, queue
        // item or Video has no effect.
        val w = session.getPlayer() ?: return
        val selector = session.trackSelector
        val host = session.getCurrentQueueItem() ?: return
        host.refreshIndex()
        val current = host.current as Video? ?: return
        session.choices = session.choices.copy(
            quality = selected,
            qualityPicked = selected != null,
        )
        val switcher = session.preloader.switcher
        val tracks = selector.videoTracks.value as List<QualityTrack>?
        val playerHost = switcher.host as PlayerHost
        val candidate = switcher.candidate as StreamCandidate?
        // Подготовленный запасной поток берётся, только если выбор пользователя ведёт к нему.
        var backup: StreamInfo?
        if (candidate != null) {
            backup = candidate.stream
            if (selected == null) {
                if (playerHost.host.loadControl.controller.currentVideo === backup) {
                    backup = null
                } else {
                    candidate.active = false
                    switcher.update()
                }
            } else if (tracks!!.contains(selected) || !playerHost.queue.contains(selected)) {
                backup = null
            } else {
                candidate.active = false
                switcher.update()
            }
        } else {
            backup = null
        }
        if (backup != null) {
            // The backup is already playing, so only track selection is reapplied; otherwise the
            // video reloads on the backup at M0(), with negative values raised to 0.
            if (backup === session.currentVideo) {
                val choices = session.choices
                val hasEndCard = session.endCard != null
                val previous = checkNotNull(selector.previousVideoTracks)
                selector.applyTrackSelection(w, choices, hasEndCard, previous, selector.selectedTracks)
            } else {
                val position = w.currentPosition
                session.loadVideo(current, backup, if (position >= 0L) position else 0L)
            }
        } else {
            // With no usable backup, preloading is rebuilt for the new choices.
            session.ensurePreload()
        }
        session.updateTrackButtons()
    }
}
