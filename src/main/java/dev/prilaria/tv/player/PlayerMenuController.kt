/*
 * Opens the player's overlays: a subtitle option sheet, the settings popup and a row of up-next
 * queue cards. Each method reads the current choices and queue state from the track manager and
 * track selector. Each then builds its views and hands them to the OverlayHost. activeMenu holds
 * the latest popup. menuShown only ever becomes true here and is never reset.
 */
package dev.prilaria.tv.player

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import dev.prilaria.tv.ActionDispatcher
import dev.prilaria.tv.R
import dev.prilaria.tv.account.ActionRunner
import dev.prilaria.tv.browse.CardFocusController
import dev.prilaria.tv.browse.KeyHandler
import dev.prilaria.tv.browse.SeekController
import dev.prilaria.tv.browse.bindCardMeta
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.focus.FocusScope
import dev.prilaria.tv.settings.OptionSheet
import dev.prilaria.tv.settings.OptionSheet.showOptionSheet
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.ui.Motion
import dev.prilaria.tv.ui.ProgressLine
import dev.prilaria.tv.ui.RowSheet
import menu.CandidateLookup
import state.WatchState

class PlayerMenuController(
    val context: Context,
    val handler: Handler,
    val contentSource: YouTubeContentRepository,
    val progress: WatchState,
    val overlays: OverlayHost,
    val playerLayer: PlayerControls2,
    val textTracks: TrackSelector,
    val playbackState: SkipSegmentController,
    val browser: SeekController,
    val queue: MenuBuilder,
    val trackManager: PlayerSelections,
) {
    var upNextPanel: UpNextDialog? = null
    var subtitleMenu: OptionSheet? = null
    /**
     * Replaced by every call to showPopupMenu, so it refers to the newest popup only.
     */
    var activeMenu: PlayerSettingsMenu? = null
    /** PlayerOverlayActions' and PlaybackController's names for activeMenu and menuShown. */
    var settings: PlayerSettingsMenu? by ::activeMenu
    var settingsPanel: PlayerSettingsMenu? by ::activeMenu
    var overlayShown: Boolean by ::menuShown

    /** The chapter sheet while it is open; PlaybackController drops it with the video. */
    var chapterPanel: Any? = null

    /** The info card while it shows; PlaybackController resets it when another video opens. */
    var infoPanel: InfoCard? = null

    /** FetchCallable's jump within the playing video: the seek engine, while the full controls show. */
    val previewRow: SeekRow get() = SeekRow(this)

    class SeekRow(private val menus: PlayerMenuController) {
        fun isShowing(): Boolean = !menus.playerLayer.isMini && menus.playerLayer.mode != ControlsMode.HIDDEN
        fun seekTo(ms: Long) = menus.browser.seekTo(ms)
    }

    /** The quality and queue sheets while they are open (OverlayClickListener keeps them here). */
    var qualitySheet: Any? = null
    var queuePanel: Any? = null

    /** PlaybackController's name for the queue sheet, which follows a change of the queue. */
    var trackPanel: QueueAdapter?
        get() = queuePanel as QueueAdapter?
        set(value) {
            queuePanel = value
        }

    /** OverlayClickListener's and ActionDispatcher's names for the collaborators above. */
    val actions: PlayerSelections get() = trackManager
    val selections: PlayerSelections get() = trackManager
    val menuBuilder: MenuBuilder get() = queue
    val seekController: SeekController get() = browser
    val repository: YouTubeContentRepository get() = contentSource

    /** The more menu's rows: settings, subtitle style, sheets for sleep, highlights and picture size. */
    fun showSettings() = showPopupMenu(playerLayer.settingsButton)

    fun showCaptionPicker(opener: View) = showSubtitleMenu()

    fun pickSleep(): Any? =
        ActionDispatcher(0, this, PlayerMenuController::class.java, "pickSleep", "pickSleep()V", 28).invoke()

    fun pickHighlight(): Any? =
        ActionDispatcher(0, this, PlayerMenuController::class.java, "pickHighlight", "pickHighlight()V", 29).invoke()

    fun pickScale() = showScaleMenu(this)

    fun pickCaptionStyle() = showCaptionMenu(this)
    var prompt: PlayerPrompt? = null
    /** Set once one of the menus or the up-next panel has been put on screen. */
    var menuShown = false

    /*
     * MainActivity's names (its menu, captions and audio keys): the track choices, the more menu,
     * the subtitle sheet, the open-sheet flag and an audio option's label among the menu's options.
     */
    val tracks: PlayerSelections get() = trackManager
    /** OverlayClickListener's name for the quality sheet's options. */
    val qualityOptions: TrackSelector get() = textTracks
    /** MainActivity's onStop closes the live chat, which this keeps as upNextPanel. */
    val chat: UpNextDialog? get() = upNextPanel
    var sheetOpen: Boolean by ::menuShown

    fun open(opener: View) = showPopupMenu(opener)

    fun openCaptions() = showSubtitleMenu()

    fun audioLabel(audio: CandidateLookup, option: Any?): String = textTracks.getAudioLabel(option as TrackOption, audio.first)

    /** Whether one of the menus or the up-next panel is up (ControlsOverlay keeps focus off the buttons then). */
    fun isOpen(): Boolean = overlays.isOpen()

    /** PlayerSettingsMenu's name for trackManager. */
    val trackState: PlayerSelections get() = trackManager

    /** Opens the subtitle sheet; does nothing when there is only one option. */
    fun showSubtitleMenu() {
        // Zero or one subtitle option offers no choice, so nothing opens and menuShown stays
        // unchanged.
        if (textTracks.placeholder.size <= 1) return
        menuShown = true
        val opener = playerLayer.subtitlesButton
        val title = context.getString(R.string.player_subtitles)
        val options = textTracks.placeholder
        // The highlighted row comes from the track manager's current choices, matched against the
        // same option list shown.
        val selected = textTracks.selectedSubtitle(trackManager.choices, textTracks.placeholder)
        showOptionSheet(
            overlays,
            opener,
            title,
            options,
            selected,
            labelOf = { textTracks.subtitleLabel(it as ImageLoader?) },
            onCancel = { MenuDismissAction(this, 0)() },
            onSelect = { trackManager.chooseSubtitle(it as ImageLoader?) },
        )
    }

    fun showPopupMenu(opener: View) {
        // PlayerMenuAction later casts the menu's host back to SourceHolder to reach this
        // controller's track manager session.
        val sourceHolder = SourceHolder(this)

        val menu = PlayerSettingsMenu(context, overlays, playerLayer, textTracks, sourceHolder)
            .also { activeMenu = it }

        val onTrackerClicked = DeferredAction(1, this, menu)

        val dismissParent = playerLayer.controlsState
        // The main page is drawn before the sheet is shown, with no previous page.
        menu.showMainMenu(null)

        (menu.settingsSheet as RowSheet)
            .show(opener, PlayerMenuAction(menu, 0), ActionRunner(onTrackerClicked, menu, dismissParent, 22))

        // The countdown is refreshed after the sheet is up, so the menu shows the current next-up
        // state.
        trackManager.session.updateUpNextCountdown()
    }

    /** Shows the row of upcoming queue items. True when a panel is on screen afterwards. */
    fun showUpNext(): Boolean {
        val queue = trackManager.session.getCurrentQueueItem()
        // Returning here leaves the controls as they were, because hiding happens only after this
        // check.
        if (queue == null || queue.currentWindow().isEmpty()) return false

        playerLayer.switchControls(ControlsMode.HIDDEN)
        val panelView = playerLayer.playerLayer
        val thumbnails = contentSource.coverCache
        val branding = contentSource.deArrowService
        val onCardFocused = UpNextAction(this, queue)
        val playAt = trackManager::playAt
        val window = queue.currentWindow()

        if (!window.isEmpty()) {
            val ctx = overlays.context
            val inflater = LayoutInflater.from(ctx)
            val view = inflater.inflate(R.layout.view_up_next, overlays, false)
            val scope = view.findViewById<FocusScope>(R.id.options)
            val density = ctx.resources.displayMetrics.density
            val focus = CardFocusController()

            // The window's bounds are inclusive indices into the ordered items, so the window must
            // lie within that list.
            for (index in window.first..window.last) {
                // Saved progress is applied first, then branding, so the card shows both.
                val video = branding.applyOverride(progress.applyTo(queue.getOrderedItems()[index]))
                val length = video.lengthSeconds
                val title = video.title

                val card = inflater.inflate(R.layout.item_video_card, scope, false)
                val coverFrame = card.findViewById<View>(R.id.cover_frame)
                val coverSheen = card.findViewById<View>(R.id.cover_sheen)
                coverFrame.clipToOutline = true
                val cover = card.findViewById<ImageView>(R.id.cover)
                thumbnails.loadVideo(video, cover, false)
                card.findViewById<TextView>(R.id.title).text = title
                val meta = card.findViewById<TextView>(R.id.meta)
                val badge = card.findViewById<TextView>(R.id.watch_badge)
                bindCardMeta(meta, badge, video, true, false)
                card.findViewById<View>(R.id.live).visibility = if (video.isLive) View.VISIBLE else View.GONE

                val lengthView = card.findViewById<TextView>(R.id.length)
                lengthView.visibility = if (video.isLive) View.GONE else View.VISIBLE
                // A null or negative length shows as "00:00".
                var seconds = length ?: 0
                if (seconds < 0) seconds = 0
                // For 3725 seconds the parts are 1, 2 and 5, giving "1:02:05". For 125 seconds the
                // result is "02:05".
                val hours = seconds / 3600
                val minutes = seconds % 3600 / 60
                val secs = seconds % 60
                // h:mm:ss, or mm:ss under an hour
                val builder = StringBuilder()
                if (hours > 0) {
                    builder.append(hours)
                    builder.append(':')
                }
                if (minutes < 10) builder.append('0')
                builder.append(minutes)
                builder.append(':')
                if (secs < 10) builder.append('0')
                lengthView.text = builder.append(secs).toString()

                val total = length ?: 0
                val line = card.findViewById<ProgressLine>(R.id.progress)
                line.visibility = if (video.hasProgress()) View.VISIBLE else View.GONE
                // The fraction is watched time over length, for example 30 of 120 seconds gives
                // 0.25. A zero length gives 0 instead of a division by zero.
                line.fraction = if (total > 0) video.watchedSeconds.toFloat() / total else 0f

                card.contentDescription = title
                card.isFocusable = true
                card.setTag(R.id.focus_ring_target, coverFrame)
                Motion.liftOnFocus(card, 14f, 0f)
                card.onFocusChangeListener =
                    UpNextCardFocusListener(coverFrame, coverSheen, focus, overlays, view, onCardFocused, video)
                card.setOnKeyListener(KeyHandler(1, focus))
                card.setOnClickListener(UpNextCardClickListener(overlays, view, queue, playAt, video))

                // Every card after the first gets a gap before it.
                val params = LinearLayout.LayoutParams((200f * density).toInt(), -2)
                if (index != window.first) {
                    params.marginStart = (18f * density).toInt()
                }
                scope.addView(card, params)
            }

            // The panel is shown without dimming the player behind it, and the card focus
            // controller is cleared through focus::clear.
            overlays.showPanel(view, panelView, ScopeFocusAction(scope, 1), focus::clear, dimBehind = false)
        }

        // The host is checked rather than assumed, so false is returned if the panel did not
        // appear.
        if (overlays.hasPanel()) menuShown = true

        return overlays.hasPanel()
    }
}
