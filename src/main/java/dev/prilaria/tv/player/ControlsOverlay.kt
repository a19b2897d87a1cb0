/*
 * Builds and drives the player's on-screen chrome on top of a PlayerLayer: captions, the waiting
 * spinner, the error panel, the mini-player box and the control bar with its focusable buttons.
 * The constructor looks up every view once, then wires button clicks to playerHost.player and
 * registers the buttons with a FocusCaption group. setControlsState moves the controls between
 * HIDDEN, STRIP and FULL, handling focus, fade animations and the caption offset, and every call
 * ends by rearming the auto-hide timer through scheduleAutoHide. applyMiniMode, updateMiniPosition
 * and exitMini share miniMode and the lazily built MiniLayout; while miniMode is set,
 * setControlsState does nothing.
 */
package dev.prilaria.tv.player

import android.graphics.drawable.Animatable
import android.os.Handler
import android.util.TypedValue
import android.view.Gravity
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import dev.prilaria.tv.R
import dev.prilaria.tv.content.youtube.ImageLoader
import dev.prilaria.tv.focus.FocusEntry
import dev.prilaria.tv.focus.FocusScope
import dev.prilaria.tv.focus.resolveEntry
import dev.prilaria.tv.settings.PrefsChoice
import dev.prilaria.tv.settings.SettingsEvent
import androidx.media3.common.VideoSize
import androidx.media3.common.text.CueGroup
import dev.prilaria.tv.ui.FocusCaption
import dev.prilaria.tv.ui.FocusRing
import dev.prilaria.tv.ui.ScaleFocusListener
import preview.SeekThumbnails

/**
 * playerSession is stored but never read in this class; all player calls go through playerHost.
 */
class ControlsOverlay(@JvmField val playerLayer: PlayerLayer, @JvmField val handler: Handler, thumbnails: ImageLoader, @JvmField val playerSession: ControllerCallbacks, @JvmField val playerHost: ControllerCallbacks) {

    val context = playerLayer.context

    val videoFrame = playerLayer.findViewById<VideoFrame>(R.id.video_frame)

    val audioOnlyStatus = playerLayer.findViewById<TextView>(R.id.audio_only_status)

    val surface = playerLayer.findViewById<SurfaceView>(R.id.surface)

    val spareSurface = playerLayer.findViewById<SurfaceView>(R.id.spare_surface)

    val caption = playerLayer.findViewById<TextView>(R.id.caption)

    /**
     * Captured at construction, before any mini switch, so applyMiniMode can put the caption back
     * in its layout position when leaving mini mode.
     */
    val captionDefaultParams = caption.layoutParams as FrameLayout.LayoutParams

    /**
     * Built only on first entry into mini mode and then reused: a wrap-content caption pinned
     * bottom-centre of the small frame.
     */
    val lazyCaptionParams = lazy {
        FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
        )
    }

    /**
     * Remembered so applyMiniMode can recompute the text size without the caller passing the style
     * again.
     */
    @JvmField var captionSize = PrefsChoice.MEDIUM

    @JvmField var captionBackground = SettingsEvent.TRANSLUCENT

    /**
     * The scale the user chose; applyMiniMode forces FIT while mini and restores this value when
     * leaving.
     */
    var videoScale = ScaleMode.FIT

    val waitingIndicator = playerLayer.findViewById<ImageView>(R.id.waiting)

    val miniChrome = playerLayer.findViewById<View>(R.id.mini_chrome)

    val miniStatus = playerLayer.findViewById<TextView>(R.id.mini_status)

    val miniLayout = lazy { MiniLayout(playerLayer) }

    /**
     * Read by setCaptionStyle, updateMiniPosition and setControlsState; exitMini clears it before
     * calling applyMiniMode.
     */
    @JvmField var miniMode = false

    val controls = playerLayer.findViewById<View>(R.id.controls)

    val controlsHeader = playerLayer.findViewById<View>(R.id.controls_header)

    val title = playerLayer.findViewById<TextView>(R.id.title)

    val channel = playerLayer.findViewById<TextView>(R.id.channel)

    val sessionStatus = playerLayer.findViewById<TextView>(R.id.session_status)

    val liveBadge = playerLayer.findViewById<View>(R.id.live)

    val goLive = playerLayer.findViewById<View>(R.id.go_live)

    @JvmField val timeText = playerLayer.findViewById<TextView>(R.id.time)

    val chapterText = playerLayer.findViewById<TextView>(R.id.chapter)

    @JvmField val skipNotice = playerLayer.findViewById<TextView>(R.id.skip_notice)

    @JvmField val undoNotice = playerLayer.findViewById<TextView>(R.id.undo_notice)

    val seekThumbnails = SeekThumbnails(playerLayer, thumbnails)

    val seekBar = playerLayer.findViewById<SeekBar>(R.id.seek)

    @JvmField val seekPreview = playerLayer.findViewById<SeekPreview>(R.id.seek_preview)

    val buttonScope = playerLayer.findViewById<FocusScope>(R.id.buttons)

    val playButton = playerLayer.findViewById<ImageView>(R.id.play)

    val nextButton = playerLayer.findViewById<ImageView>(R.id.next)

    val qualityButton = playerLayer.findViewById<View>(R.id.quality)

    val subtitlesButton = playerLayer.findViewById<View>(R.id.subtitles)

    val settingsButton = playerLayer.findViewById<View>(R.id.playback_settings)

    val chaptersButton = playerLayer.findViewById<View>(R.id.chapters)

    val queueButton = playerLayer.findViewById<View>(R.id.queue)

    val moreButton = playerLayer.findViewById<View>(R.id.more)

    val failed = playerLayer.findViewById<View>(R.id.failed)

    val failedVideoTitle = playerLayer.findViewById<TextView>(R.id.failed_video_title)

    val failedTitle = playerLayer.findViewById<TextView>(R.id.failed_title)

    val failedHint = playerLayer.findViewById<TextView>(R.id.failed_hint)

    val retryButton = failed.findViewById<View>(R.id.retry)

    val retryLabel = retryButton.findViewById<TextView>(R.id.label)

    val failedNextButton = failed.findViewById<View>(R.id.failed_next)

    /**
     * Read by scheduleAutoHide to pick the delay, so it must be updated before the timer is
     * rearmed.
     */
    var controlsState = ControlsMode.HIDDEN

    /**
     * Posted on handler by scheduleAutoHide; every setControlsState call removes it first, so at
     * most one hide is pending.
     */
    val hideControlsTask = Runnable { setControlsState(this, ControlsMode.HIDDEN) }

    @JvmField var controlsLocked = false

    val focusGroup = FocusCaption(controls as FrameLayout)

    /** The player menu's name for setCaptionStyle. */
    fun applyCaptionStyle(size: PrefsChoice, background: SettingsEvent) = setCaptionStyle(size, background)

    fun setCaptionStyle(size: PrefsChoice, background: SettingsEvent) {
        captionSize = size
        captionBackground = background
        // In mini mode the size is cut to 65% with a 13sp floor: 20sp gives 13sp, while 18sp gives
        // 11.7sp, which is raised to 13sp.
        var textSize = size.textSizeSp
        if (miniMode) {
            textSize = (textSize * 0.65f).coerceAtLeast(13f)
        }
        caption.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
        val density = context.resources.displayMetrics.density
        when (background) {
            SettingsEvent.NONE -> {
                caption.background = null
                // With no background the text gets a dark shadow scaled by density so it stays
                // readable on video; the other styles clear the shadow.
                caption.setShadowLayer(4 * density, 0f, density, 0xF0000000.toInt())
            }
            SettingsEvent.TRANSLUCENT -> {
                caption.setBackgroundResource(R.drawable.bg_caption)
                caption.setShadowLayer(0f, 0f, 0f, 0)
            }
            SettingsEvent.OPAQUE -> {
                caption.setBackgroundResource(R.drawable.bg_caption_opaque)
                caption.setShadowLayer(0f, 0f, 0f, 0)
            }
        }
    }

    fun applyMiniMode(mini: Boolean, audioOnly: Boolean) {
        // In mini mode the overlay blocks focus to its children and hides them from accessibility,
        // so D-pad focus and screen readers stay on the page behind it.
        playerLayer.isFocusable = false
        playerLayer.descendantFocusability =
            if (mini) ViewGroup.FOCUS_BLOCK_DESCENDANTS else ViewGroup.FOCUS_BEFORE_DESCENDANTS
        playerLayer.importantForAccessibility =
            if (mini) View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS else View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
        miniChrome.visibility = if (mini) View.VISIBLE else View.GONE
        caption.layoutParams = if (mini) lazyCaptionParams.value else captionDefaultParams
        var textSize = captionSize.textSizeSp
        if (mini) {
            textSize = (textSize * 0.65f).coerceAtLeast(13f)
        }
        caption.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
        // Mini always uses FIT so the whole picture fits the small box; the user's scale comes
        // back only at full size.
        videoFrame.scale = if (mini) ScaleMode.FIT else videoScale
        val scale = if (mini) 0.6f else 1f
        waitingIndicator.scaleX = scale
        waitingIndicator.scaleY = scale
        // The audio-only status shows only at full size and only for audio-only playback.
        audioOnlyStatus.visibility = if (!audioOnly || mini) View.GONE else View.VISIBLE
    }

    fun setActionLabel(view: View, description: String, labelText: String?) {
        val label = view.findViewById<TextView>(R.id.label)
        label.text = labelText
        label.visibility = if (labelText == null) View.GONE else View.VISIBLE
        val density = view.resources.displayMetrics.density
        // The start padding is always 12dp; the end padding is 12dp for an icon alone and 16dp
        // when a label is shown, so at density 2 that is 24px or 32px.
        val side = (if (labelText == null) 12f else 16f) * density
        view.setPaddingRelative((12f * density).toInt(), 0, side.toInt(), 0)
        focusGroup.setDescription(view, description)
    }

    /**
     * Sizes the mini box in the bottom-right corner and lifts it to the top when the focused view
     * would sit under it. Worked example with a 1920x1080 parent, density 1.5 and a 48px margin:
     * maxWidth is 432, a third of the width is 640, and (1080-96)*8/9 is 874, so the width is 432
     * and the height is 243.
     */
    fun updateMiniPosition() {
        if (!miniMode) return
        val mini = miniLayout.value
        // A null focus, or focus on a view tagged focus_parked, leaves the box at the bottom.
        val focused = playerLayer.rootView.findFocus()
        val params = mini.params
        val view = mini.view
        val offset = mini.offset
        val rect = mini.rect
        val margin = view.resources.getDimensionPixelSize(R.dimen.page_end)
        val maxWidth = (MINI_WIDTH_DP * view.resources.displayMetrics.density + 0.5f).toInt()
        val parent = mini.parent
        val thirdWidth = parent.width / 3
        val doubleMargin = margin * 2
        val availableHeight = parent.height - doubleMargin
        // Integer maths keeps the 16:9 box within the 288dp cap, a third of the parent width, and
        // the height left after both margins.
        val width = minOf(maxWidth, minOf(thirdWidth, availableHeight.coerceAtLeast(0) * 8 / 9))
        val height = width * 9 / 16
        val right = parent.width - margin
        val bottom = parent.height - margin
        val gap = (10 * view.resources.displayMetrics.density + 0.5f).toInt()
        // The mini player moves to the top when the focused view would sit underneath it.
        val raised = if (focused != null && focused.getTag(R.id.focus_parked) != true &&
            parent.getGlobalVisibleRect(rect, offset) && focused.getGlobalVisibleRect(rect)
        ) {
            val x = offset.x + right
            val y = offset.y + bottom
            rect.intersects(x - width - gap, y - height - gap, x + gap, y + gap)
        } else {
            false
        }
        // Layout params and the outline are reassigned only when something changed, so repeated
        // calls on every focus move do not trigger a relayout.
        if (view.layoutParams !== params || params.width != width || params.height != height || params.rightMargin != margin) {
            params.width = width
            params.height = height
            params.gravity = Gravity.BOTTOM or Gravity.RIGHT
            params.setMargins(0, margin, margin, margin)
            view.outlineProvider = mini.outline
            view.clipToOutline = true
            view.elevation = mini.elevation
            view.layoutParams = params
        }
        val translation = if (raised) {
            -(parent.height - height - doubleMargin).coerceAtLeast(0).toFloat()
        } else {
            0f
        }
        // The first placement, where raised is null, or placement before layout snaps straight to
        // the target; later changes animate over 220ms and return before the direct set.
        if (mini.raised != raised) {
            val first = mini.raised == null
            mini.raised = raised
            view.animate().cancel()
            if (!first && view.isLaidOut) {
                view.animate().translationY(translation).setDuration(220L)
                    .setInterpolator(FocusRing.ENTER_INTERPOLATOR).start()
                return
            }
            view.translationY = translation
        }
    }

    fun updatePlayButton(playing: Boolean?, ended: Boolean) {
        // Ended wins over playing, and a null playing state shows the play icon.
        val (icon, label) = if (ended) {
            Pair(R.drawable.ic_replay, R.string.player_replay)
        } else if (playing == true) {
            Pair(R.drawable.ic_pause, R.string.player_pause)
        } else {
            Pair(R.drawable.ic_play, R.string.player_play)
        }
        playButton.setImageResource(icon)
        focusGroup.setDescription(playButton, context.getString(label))
    }

    // Hides the title row while the seek preview is on screen.
    fun setControlsHeaderHidden(hidden: Boolean) {
        // INVISIBLE rather than GONE keeps the header's space, so the rest of the controls do not
        // shift when the preview appears.
        controlsHeader.visibility = if (hidden) View.INVISIBLE else View.VISIBLE
    }

    fun showCues(cueGroup: CueGroup) {
        // Takes the non-null text of each cue in the group, one per line; a blank result hides
        // the caption view.
        val text = cueGroup.cues.mapNotNull { it.text }.joinToString("\n")
        caption.text = text
        caption.visibility = if (text.isBlank()) View.GONE else View.VISIBLE
    }

    /**
     * The panel fades in from transparent, the controls are hidden, and playerLayer loses
     * focusability so the retry button keeps the focus it is given.
     */
    fun showFailed() {
        failed.visibility = View.VISIBLE
        failed.alpha = 0f
        failed.animate().alpha(1f).setDuration(220L).setInterpolator(FocusRing.ENTER_INTERPOLATOR).start()
        setControlsState(this, ControlsMode.HIDDEN)
        playerLayer.isFocusable = false
        retryButton.requestFocus()
        caption.visibility = View.GONE
    }

    fun showWaiting() {
        // Runs only on a change from hidden, so repeated calls do not restart the fade or the
        // drawable animation.
        if (waitingIndicator.visibility != View.VISIBLE) {
            waitingIndicator.visibility = View.VISIBLE
            waitingIndicator.animate().cancel()
            waitingIndicator.alpha = 0f
            waitingIndicator.animate().alpha(1f).setDuration(220L)
                .setInterpolator(FocusRing.ENTER_INTERPOLATOR).start()
            (waitingIndicator.drawable as? Animatable)?.start()
        }
    }

    fun exitMini(audioOnly: Boolean) {
        miniMode = false
        val mini = miniLayout.value
        val view = mini.view
        view.animate().cancel()
        view.translationY = 0f
        view.elevation = 0f
        view.clipToOutline = false
        view.outlineProvider = ViewOutlineProvider.BACKGROUND
        // Clearing raised makes the next updatePlayButton-independent mini entry snap its position
        // in updateMiniPosition rather than animate from a stale state.
        mini.raised = null
        view.layoutParams = mini.originalParams
        // miniMode is already false here, so applyMiniMode also restores the full-size caption
        // size from captionSize.
        applyMiniMode(false, audioOnly)
    }

    fun hideWaiting() {
        // Returns early when already hidden, making repeated calls harmless.
        if (waitingIndicator.visibility != View.VISIBLE) return
        waitingIndicator.animate().cancel()
        (waitingIndicator.drawable as? Animatable)?.stop()
        waitingIndicator.visibility = View.GONE
    }

    fun onVideoSizeChanged(size: VideoSize) {
        val width = size.width
        if (width > 0) {
            val height = size.height
            if (height > 0) {
                // The ratio is width times the pixel ratio divided by height; nothing is set unless
                // both are positive, so a zero height never reaches the division.
                videoFrame.ratio = width * size.pixelWidthHeightRatio / height
            }
        }
    }

    fun scheduleAutoHide() {
        // Any pending hide is removed first; HIDDEN then returns without reposting, so no timer
        // remains.
        handler.removeCallbacks(hideControlsTask)
        val delay = when (controlsState) {
            ControlsMode.HIDDEN -> return
            // FULL stays 5 seconds and STRIP 2.5 seconds after the last call.
            ControlsMode.FULL -> 5000L
            ControlsMode.STRIP -> 2500L
        }
        handler.postDelayed(hideControlsTask, delay)
    }

    fun setActionButton(view: View, i1: Int, description: String) {
        view.findViewById<ImageView>(R.id.icon).setImageResource(i1)
        setActionLabel(view, description, null)
    }

    companion object {
        // Upper bound of the mini player's width, in dp.
        private const val MINI_WIDTH_DP = 288

        /** PlayerListener's name for setControlsState. */
        @JvmStatic
        fun showMode(overlay: ControlsOverlay, next: ControlsMode) = setControlsState(overlay, next)

        @JvmStatic
        fun setControlsState(overlay: ControlsOverlay, next: ControlsMode) {
            val caption = overlay.caption
            val context = overlay.context
            val controls = overlay.controls
            val seekBar = overlay.seekBar
            val playerLayer = overlay.playerLayer
            val scope = overlay.buttonScope
            val player = overlay.playerHost.player
            if (overlay.miniMode) return
            val previous = overlay.controlsState
            overlay.controlsState = next
            player.onControlsStateChanging()
            // Cancelling the pending hide here means a manual state change always replaces any
            // timer from the previous state.
            overlay.handler.removeCallbacks(overlay.hideControlsTask)
            if (next == ControlsMode.HIDDEN) {
                player.seekController.cancel()
            }
            if (next == ControlsMode.FULL) {
                scope.visibility = View.VISIBLE
                playerLayer.isFocusable = false
                // Focus moves to the button scope's entry only when no panel is open and focus is
                // not already on the buttons, the seek bar or the go-live button.
                if (!player.panels.isOpen() && !scope.hasFocus() && !seekBar.isFocused && !overlay.goLive.isFocused) {
                    scope.resolveEntry()?.requestFocus()
                }
            } else {
                // Outside FULL, an undocked player makes the layer itself focusable and focused
                // (unless a panel is open), so key presses still reach it while the buttons are
                // gone.
                if (!player.isDocked) {
                    playerLayer.isFocusable = true
                    if (!playerLayer.isFocused && !player.panels.isOpen()) {
                        playerLayer.requestFocus()
                    }
                }
                seekBar.isFocusable = false
                scope.visibility = View.GONE
            }
            // Hiding fades out over 160ms and sets GONE only at the end; showing from hidden sets
            // VISIBLE before fading in from zero; STRIP to FULL fades in just the button scope.
            if (next == ControlsMode.HIDDEN && previous != ControlsMode.HIDDEN) {
                controls.animate().cancel()
                controls.animate().alpha(0f).setDuration(160L).setInterpolator(FocusRing.EXIT_INTERPOLATOR)
                    .withEndAction { controls.visibility = View.GONE }.start()
            } else if (next != ControlsMode.HIDDEN && previous == ControlsMode.HIDDEN) {
                controls.visibility = View.VISIBLE
                controls.animate().cancel()
                controls.alpha = 0f
                controls.animate().alpha(1f).setDuration(220L).setInterpolator(FocusRing.ENTER_INTERPOLATOR).start()
            } else if (next == ControlsMode.FULL && previous == ControlsMode.STRIP) {
                scope.animate().cancel()
                scope.alpha = 0f
                scope.animate().alpha(1f).setDuration(220L).setInterpolator(FocusRing.ENTER_INTERPOLATOR).start()
            }
            val skipNoticeController = player.skipNoticeController
            // A pending skip notice is lifted above the controls only when moving to FULL with the
            // notice on screen; any other case puts it back in its normal place.
            if (skipNoticeController.pending != null) {
                if (next == ControlsMode.FULL && skipNoticeController.overlay.skipNotice.visibility == View.VISIBLE) {
                    skipNoticeController.raiseAboveControls()
                } else {
                    skipNoticeController.resetPosition()
                }
            }
            // Lift the caption clear of whatever part of the controls is showing.
            val captionOffset = when (next) {
                ControlsMode.HIDDEN -> 0f
                // At density 2 the strip lifts the caption by 224px and the full controls by
                // 380px; hiding returns it to zero.
                ControlsMode.STRIP -> -112 * context.resources.displayMetrics.density
                ControlsMode.FULL -> -190 * context.resources.displayMetrics.density
            }
            caption.animate().cancel()
            caption.animate().translationY(captionOffset)
                .setDuration(if (next != ControlsMode.HIDDEN) 220L else 160L)
                .setInterpolator(FocusRing.ENTER_INTERPOLATOR).start()
            if (next != ControlsMode.HIDDEN) {
                player.onControlsShown()
            }
            // Runs last so the timer uses the newly stored controlsState.
            overlay.scheduleAutoHide()
        }
    }

    init {
        FocusRing.attach(playerLayer)
        // Each focus move on the page behind the mini box, and the scroll that follows it, may lift
        // the box or let it back down: the box is placed again before every frame.
        playerLayer.viewTreeObserver.addOnPreDrawListener { updateMiniPosition(); true }
        // The button scope re-enters on its last focused button; failedNextButton is its fallback.
        buttonScope.entry = FocusEntry.LAST
        buttonScope.fallback = { failedNextButton }

        setActionButton(qualityButton, R.drawable.ic_quality, context.getString(R.string.player_quality))
        setActionButton(subtitlesButton, R.drawable.ic_subtitles, context.getString(R.string.player_subtitles))
        setActionButton(settingsButton, R.drawable.ic_playback_settings, context.getString(R.string.player_settings))
        setActionButton(chaptersButton, R.drawable.ic_chapters, context.getString(R.string.player_chapters))
        setActionButton(queueButton, R.drawable.ic_queue, context.getString(R.string.player_queue))
        setActionButton(moreButton, R.drawable.ic_more, context.getString(R.string.player_more))

        playButton.setOnClickListener { view ->
            playerHost.player.togglePlayPause(true)
        }
        nextButton.setOnClickListener { view ->
            playerHost.player.playNext()
        }
        qualityButton.setOnClickListener { view ->
            playerHost.player.openQualityMenu()
        }
        subtitlesButton.setOnClickListener { view ->
            playerHost.player.openSubtitleMenu()
        }
        settingsButton.setOnClickListener { view ->
            playerHost.player.openPlaybackSettings()
        }
        chaptersButton.setOnClickListener { view ->
            playerHost.player.openChapterList()
        }
        queueButton.setOnClickListener { view ->
            playerHost.player.openQueueList()
        }
        moreButton.setOnClickListener { view ->
            playerHost.player.openMoreMenu()
        }
        goLive.setOnClickListener { view ->
            playerHost.player.controlsManager.resetControlsTimeout()
            playerHost.player.jumpToLive()
            playerHost.player.wrappedPlayer.play()
        }

        FocusCaption.register(focusGroup, arrayOf<View?>(
            playButton,
            nextButton,
            qualityButton,
            subtitlesButton,
            chaptersButton,
            queueButton,
            settingsButton,
            moreButton,
        ), 6)
        FocusCaption.register(focusGroup, arrayOf<View?>(goLive), 2)

        // Keeps the title row hidden for as long as the seek preview reports itself visible.
        seekPreview.onVisibilityChanged = ::setControlsHeaderHidden

        FocusRing.attach(retryButton)
        // The listener is read after FocusRing.attach so that ScaleFocusListener receives whatever
        // attach left in place, together with a 1.04 focus scale; the same order is used for
        // failedNextButton below.
        val wrappedRetry = retryButton.onFocusChangeListener
        retryButton.onFocusChangeListener = ScaleFocusListener(wrappedRetry, 1.04f)
        retryButton.setOnClickListener { view -> playerHost.player.retry() }

        FocusRing.attach(failedNextButton)
        val wrappedFailedNext = failedNextButton.onFocusChangeListener
        failedNextButton.onFocusChangeListener = ScaleFocusListener(wrappedFailedNext, 1.04f)
        failedNextButton.setOnClickListener { view -> playerHost.player.playNext() }
    }

    /** PlayerListener's name for onVideoSizeChanged. */
    fun onVideoSize(size: VideoSize) = onVideoSizeChanged(size)

    // Names MainActivity and PlaybackController use for the members above.
    val root: PlayerLayer
        get() = playerLayer
    val frame: VideoFrame
        get() = videoFrame
    val secondarySurface: SurfaceView
        get() = spareSurface
    val surfaceView: SurfaceView
        get() = surface

    /** Which surface the player is attached to; MainActivity picks the primary one when false. */
    var useSecondarySurface = false
    var scaleMode: ScaleMode
        get() = videoScale
        set(value) {
            videoScale = value
        }
    var locked: Boolean
        get() = controlsLocked
        set(value) {
            controlsLocked = value
        }
    val isMini: Boolean
        get() = miniMode
    /** Assigning it only records the state; setMode and showMode also move the views. */
    var mode: ControlsMode
        get() = controlsState
        @JvmName("assignMode") set(value) {
            controlsState = value
        }
    val captionButton: View
        get() = subtitlesButton
    val captionsButton: View
        get() = subtitlesButton
    val liveEdgeButton: View
        get() = goLive
    val focusScope: FocusScope
        get() = buttonScope
    val chapterLabel: TextView
        get() = chapterText
    val timeLabel: TextView
        get() = timeText
    val titleView: TextView
        get() = title
    val channelView: TextView
        get() = channel
    val hudLabel: TextView
        get() = sessionStatus
    val audioArt: TextView
        get() = audioOnlyStatus
    val loadingView: ImageView
        get() = waitingIndicator
    val failureView: View
        get() = failed
    val failureTitle: TextView
        get() = failedTitle
    val failureHint: TextView
        get() = failedHint
    val failureVideoTitle: TextView
        get() = failedVideoTitle
    val skipButton: View
        get() = failedNextButton
    val hideRunnable: Runnable
        get() = hideControlsTask
    /** PlayerOverlayActions' names for the failure panel and the play button. */
    val panel: View
        get() = failed
    val primaryButton: View
        get() = playButton

    fun applySubtitleStyle(size: PrefsChoice, background: SettingsEvent) = setCaptionStyle(size, background)

    fun setMode(next: ControlsMode) = setControlsState(this, next)

    fun showMode(next: ControlsMode) = setControlsState(this, next)

    fun switchControls(next: ControlsMode) = setControlsState(this, next)

    // PlaybackController's up-next card, notice line and texture output, and its names for
    // refreshing the play button and leaving or entering mini mode.
    val upNext = UpNextCard(playerLayer.findViewById(R.id.up_next), thumbnails)
    val notice: TextView = playerLayer.findViewById(R.id.notice)
    val textureView: TextureView = playerLayer.findViewById(R.id.texture)
    /** Set while the player renders into textureView instead of the surface. */
    var usingTexture = false

    fun refreshTransport() {
        val controller = playerHost.controller
        updatePlayButton(controller.getPlayer()?.playWhenReady, controller.ended)
    }

    fun setMiniMode(mini: Boolean) {
        if (mini) {
            miniMode = true
            applyMiniMode(true, false)
        } else {
            exitMini(false)
        }
    }

    // PlayerListener's names for the members above.
    val hideHandler: Handler
        get() = handler
    val hideTask: Runnable
        get() = hideControlsTask
    val upNextButton: View
        get() = nextButton
    /** Autoplay is off in the current choices, so the end of a video does not count down to the next. */
    val autoplayBlocked: Boolean
        get() = !playerHost.choices.autoplay

    fun setPlaying(playing: Boolean, ended: Boolean) = updatePlayButton(playing, ended)

    fun scheduleHide() = scheduleAutoHide()

    /** The controls' timer starts again, as after a key press. */
    fun resetControlsTimeout() = scheduleAutoHide()

    /** The surface a quality preview's player renders into, out of sight. */
    val previewSurface: SurfaceView = playerLayer.findViewById(R.id.preview_surface)

    fun showBuffering() = showWaiting()

    fun showEnded() = updatePlayButton(false, true)

    fun hide() = setControlsState(this, ControlsMode.HIDDEN)

    /** Rearms the auto-hide timer for the current state. */
    fun touch() = scheduleAutoHide()

    fun setPlayState(playing: Boolean?, ended: Boolean) = updatePlayButton(playing, ended)

    fun setButtonLabel(view: View, description: String, labelText: String?) = setActionLabel(view, description, labelText)

    fun showFailureView() = showFailed()

    fun showLoading() = showWaiting()
}

/** Older names of this class used by other player files. */
typealias PlayerControls = ControlsOverlay
typealias PlayerControls2 = ControlsOverlay
