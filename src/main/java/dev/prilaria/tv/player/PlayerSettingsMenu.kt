/*
 * Builds the player's settings sheet: a main list of chevron rows for quality, subtitles, speed
 * and audio, plus an autoplay toggle, and a sub-list of choices for each option. showMainMenu
 * reads the current choices from playbackController.source.trackState and labels each row through
 * trackManager. Clicking a row leads to onOptionSelected, which gathers that option's choices and
 * passes them to appendOptionRows to render on settingsSheet. Picking a choice is routed to a
 * SourceHolder method such as chooseQuality or setSpeed. lastOption holds the submenu that is open
 * and is cleared whenever the main list is rebuilt.
 */
package dev.prilaria.tv.player

import android.content.Context
import dev.prilaria.tv.MenuRowAction
import dev.prilaria.tv.settings.OptionListUpdater
import dev.prilaria.tv.R
import dev.prilaria.tv.account.ActionTask
import dev.prilaria.tv.content.youtube.DelegatingFunction
import dev.prilaria.tv.content.youtube.YoutubeMappingFunction
import dev.prilaria.tv.settings.Speed
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.ui.OptionState
import dev.prilaria.tv.ui.RowItem
import dev.prilaria.tv.ui.RowSheet

class PlayerSettingsMenu {
    val context: Context
    /**
     * Stored as Any? and cast to PlayerControls2 in showMainMenu and onOptionSelected, so a value
     * of any other type makes those casts throw.
     */
    val controlsView: Any?
    lateinit var trackManager: TrackSelector
    lateinit var playbackController: SourceHolder
    /** PlayerMenuAction's name for playbackController. */
    val host: SourceHolder get() = playbackController

    /** PlaybackController's names: the sheet, whether it is closed, the open submenu, and redrawing either page. */
    val sheet: RowSheet get() = settingsSheet
    val closed: Boolean get() = !settingsSheet.isShowing
    val page: PlayerMenuItem? get() = lastOption as PlayerMenuItem?

    fun showRoot(option: PlayerMenuItem?) = showMainMenu(option)

    fun showPage(option: PlayerMenuItem, showChecks: Boolean) = onOptionSelected(option, showChecks)
    lateinit var settingsSheet: RowSheet
    /**
     * Null while the main list is showing; onOptionSelected sets it to the submenu's option.
     */
    @JvmField var lastOption: Any? = null

    var speedChanged: Boolean = false

    constructor(
        context: Context,
        overlays: OverlayHost,
        controlsView: PlayerControls2,
        trackManager: TrackSelector,
        playbackController: SourceHolder,
    ) {
        this.context = context
        this.controlsView = controlsView
        this.trackManager = trackManager
        this.playbackController = playbackController
        settingsSheet = RowSheet(overlays, 1)
    }

    /**
     * This constructor leaves trackManager, playbackController and settingsSheet unassigned, so
     * they must be set before any menu is shown, or reading them throws.
     */
    constructor(context: Context) {
        this.context = context
        controlsView = x0.b_2.f
    }

    /**
     * Rebuilds every row from the current track choices on each call, so the labels follow the
     * latest selection. option goes to settingsSheet.show with the rows, and onOptionSelected
     * passes its own option here when that submenu cannot be shown.
     */
    fun showMainMenu(option: PlayerMenuItem?) {
        val manager = trackManager
        lastOption = null

        val controller = playbackController.source
        val selection = controller.trackState.currentChoices()
        val rows = buildList<RowItem> {
            val controls = controlsView as PlayerControls2

            // Visibility 0 is View.VISIBLE, so the quality and subtitle rows appear only while the
            // matching player button is visible.
            if (controls.qualityButton.visibility == 0) {
                val trackOption = manager.findSelectedQuality(selection)
                val selectedQuality = manager.getPlayingQuality(controller.trackState.session.getPlayer(), selection)
                // When the playing quality is known, the value reads as the resolution label for
                // null, a middle dot, then the playing quality's title; otherwise it is only the
                // selected quality's title.
                val qualityText = if (selectedQuality == null) {
                    manager.getQualityTitle(trackOption)
                } else {
                    "${manager.getQualityLabel(null)} \u00B7 ${manager.getQualityTitle(selectedQuality)}"
                }
                add(createMenuRow(PlayerMenuItem.QUALITY, qualityText))
            }

            if (controls.subtitlesButton.visibility == 0) {
                val subtitle = manager.chooseSubtitle(selection, manager.textTracks)
                add(createMenuRow(PlayerMenuItem.SUBTITLES, manager.getSubtitleLabel(subtitle)))
            }

            val trackState = controller.trackState
            if (!trackState.isEnabled()) {
                val speed = currentSpeedOption()
                add(createMenuRow(PlayerMenuItem.SPEED, context.getString(speed.label)))
            }

            // A null result leaves out the audio row. Otherwise first is the option list and
            // second the current option, and getAudioLabel receives both.
            val audioMenu = TrackSelector.createAudioMenu(
                controller.trackState.session.getPlayer(),
                selection,
            )
            if (audioMenu != null) {
                add(createMenuRow(PlayerMenuItem.AUDIO, manager.getAudioLabel(audioMenu.second, audioMenu.first)))
            }

            val autoplay = selection.autoplay
            val autoplayLabel = context.getString(R.string.player_autoplay)
            val autoplayValue = context.getString(
                if (autoplay) R.string.player_autoplay_on
                else R.string.player_autoplay_off,
            )
            // The autoplay row has no chevron. It is checked only while autoplay is on, and its
            // click runs a PlayerMenuAction instead of the submenu action from createMenuRow.
            val optionState = if (autoplay) OptionState.CHECK else OptionState.NONE
            add(
                RowItem(
                    R.string.player_autoplay,
                    autoplayLabel,
                    autoplayValue,
                    trailing = optionState,
                    onActivate = PlayerMenuAction(this@PlayerSettingsMenu, 1),
                ),
            )
        }

        val heading = context.getString(R.string.player_settings)
        settingsSheet.show(heading, rows, option, context.getString(R.string.player_settings_hint))
    }

    /**
     * Every submenu row takes this shape: the localized option label, the current value text,
     * option.order and a chevron, with a MenuRowAction bound to this menu and option.
     */
    fun createMenuRow(option: PlayerMenuItem, text: String): RowItem {
        val label = context.getString(option.label)
        val order = option.order
        val optionState = OptionState.CHEVRON
        val action = MenuRowAction(28, this, option)
        return RowItem(option, label, text, order, optionState, onActivate = action)
    }

    /**
     * When an option's row would be missing from the main list (its button is hidden, or there is
     * no audio menu), this falls back to showMainMenu(option) instead of showing an empty list.
     * boolean reaches appendOptionRows as showChecks.
     */
    fun onOptionSelected(option: PlayerMenuItem, boolean: Boolean) {
        val controls = controlsView as PlayerControls2
        val manager = trackManager
        lastOption = option

        val session = playbackController
        val controller = session.source
        val selection = controller.trackState.currentChoices()

        when (option) {
            PlayerMenuItem.QUALITY -> {
                if (controls.qualityButton.visibility != 0) {
                    showMainMenu(option)
                    return
                }
                // subtitleOf below captures playingQuality, so only the null (automatic) entry
                // gets a subtitle naming the quality in use; every other entry gets "".
                val playingQuality = manager.getPlayingQuality(controller.trackState.session.getPlayer(), selection)
                val options = manager.getVideoQualities()
                val selected = manager.findSelectedQuality(selection)
                val nameOf = DelegatingFunction(
                    1,
                    manager,
                    TrackSelector::class.java,
                    "qualityWithRange",
                    "qualityWithRange(Ldev/prilaria/tv/player/VideoQuality;)Ljava/lang/String;",
                    22,
                )
                // The automatic entry shows which quality is actually playing
                val subtitleOf: (Any?) -> Any? = { quality ->
                    if (quality == null && playingQuality != null) manager.getQualityTitle(playingQuality) else ""
                }
                // Choices are applied through session, not trackManager, which only supplies
                // labels and the current selection.
                val onSelect = DelegatingFunction(
                    1,
                    session,
                    SourceHolder::class.java,
                    "chooseQuality",
                    "chooseQuality(Ldev/prilaria/tv/player/VideoQuality;)V",
                    23,
                )
                appendOptionRows(this, option, options, selected, boolean, nameOf, subtitleOf = subtitleOf, onSelect = onSelect)
            }

            PlayerMenuItem.SUBTITLES -> {
                if (controls.subtitlesButton.visibility != 0) {
                    showMainMenu(option)
                    return
                }
                val subtitles = manager.textTracks
                val selected = manager.chooseSubtitle(selection, subtitles)
                val nameOf = DelegatingFunction(
                    1,
                    manager,
                    TrackSelector::class.java,
                    "subtitleLabel",
                    "subtitleLabel(Ldev/prilaria/tv/player/PlayerTrackManager\$TextTrack;)Ljava/lang/String;",
                    24,
                )
                val onSelect = DelegatingFunction(
                    1,
                    session,
                    SourceHolder::class.java,
                    "chooseSubtitle",
                    "chooseSubtitle(Ldev/prilaria/tv/player/PlayerTrackManager\$TextTrack;)V",
                    25,
                )
                // For subtitles, both the row value and the check comparison go through
                // YoutubeMappingFunction(27) instead of using the raw track.
                appendOptionRows(this, option, subtitles, selected, boolean, nameOf, valueOf = YoutubeMappingFunction(27), onSelect = onSelect)
            }

            PlayerMenuItem.SPEED -> {
                val options = Speed.entries
                val selected = currentSpeedOption()
                val nameOf = dev.prilaria.tv.DispatchLambda(12, this)
                val onSelect = DelegatingFunction(
                    1,
                    session,
                    SourceHolder::class.java,
                    "setSpeed",
                    "setSpeed(Ldev/prilaria/tv/settings/Speed;)V",
                    26,
                )
                appendOptionRows(this, option, options, selected, boolean, nameOf, onSelect = onSelect)
            }

            PlayerMenuItem.AUDIO -> {
                val audioMenu = TrackSelector.createAudioMenu(
                    controller.trackState.session.getPlayer(),
                    selection,
                )
                if (audioMenu == null) {
                    showMainMenu(option)
                    return
                }

                val options = audioMenu.first
                val selected = audioMenu.second
                val nameOf: (Any?) -> Any? = { audio ->
                    manager.getAudioLabel(audio as TrackOption, options)
                }
                val onSelect = DelegatingFunction(
                    1,
                    session,
                    SourceHolder::class.java,
                    "chooseAudio",
                    "chooseAudio(Ldev/prilaria/tv/player/PlayerTrackManager\$AudioOption;)V",
                    21,
                )
                appendOptionRows(this, option, options, selected, boolean, nameOf, valueOf = YoutubeMappingFunction(28), onSelect = onSelect)
            }
        }
    }

    /**
     * Returns the first Speed entry whose value equals the current choices' speed; a speed that
     * matches no entry yields Speed.X1.
     */
    fun currentSpeedOption(): Speed {
        val options = Speed.entries
        var selected: Speed? = null

        for (option in options) {
            val value = option.value
            val trackState = playbackController.source.trackState
            if (value == trackState.currentChoices().speed) {
                selected = option
                break
            }
        }

        return selected ?: Speed.X1
    }

    companion object {
        /**
         * Each item becomes a row keyed by valueOf(item), titled by nameOf and subtitled by
         * subtitleOf. A row is checked when its value equals valueOf(selected). With the default
         * identity valueOf, a null selected checks a null entry. nameOf must return a CharSequence
         * and subtitleOf a CharSequence or null, or the casts throw.
         */
        fun appendOptionRows(
            menu: PlayerSettingsMenu,
            option: PlayerMenuItem,
            list: List<Any?>,
            selected: Any?,
            showChecks: Boolean,
            nameOf: (Any?) -> Any?,
            subtitleOf: (Any?) -> Any? = YoutubeMappingFunction(29),
            valueOf: (Any?) -> Any? = { it },
            onSelect: (Any?) -> Any?,
        ) {
            val selectedValue = valueOf(selected)
            val sheet = menu.settingsSheet
            val heading = menu.context.getString(option.label)
            val items = list.map { item ->
                val value = valueOf(item)
                RowItem(
                    value ?: Unit,
                    nameOf(item) as CharSequence,
                    subtitleOf(item) as CharSequence?,
                    trailing = if (value == selectedValue) OptionState.CHECK else OptionState.NONE,
                    onActivate = ActionTask(value, selectedValue, menu, onSelect, item, option),
                )
            }
            // The sheet receives selectedValue as its third argument only when showChecks is true;
            // otherwise it receives null.
            val currentOption = if (showChecks) selectedValue else null
            sheet.show(heading, items, currentOption)
        }
    }
}
