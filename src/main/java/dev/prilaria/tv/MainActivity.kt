/*
 * Runs the TV app's only screen. It hosts the navigation rail, the page stack, the overlays, the
 * in-shell player and the remote-control link, and it routes keys, launch intents and lifecycle
 * events among them. `onCreate` builds the views, services and player, then waits for the account
 * store before `startupFlow` picks the first section and handles any stashed launch intent.
 * `dispatchKeyEvent` passes each key through fast-scroll tracking, the search and stop shortcuts,
 * the player's keys and normal view dispatch, and only then the current page. Several fields are
 * shared across methods: `pendingLoad` and `pendingVideoId` track a deep-link fetch, `hudKey` and
 * `hudDeadline` track the press-again hint, and `railFocused` with each page's `lastFocus`
 * restores focus when playback ends.
 */
package dev.prilaria.tv

import lambdas.BranchLambda
import android.app.PendingIntent
import android.content.ComponentCallbacks2
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.speech.RecognizerIntent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.media3.common.C
import androidx.media3.session.MediaSession
import app.EventLog
import app.dispatch.ComponentHolder as MenuHint
import app.PrefsStore
import app.dispatch.ComponentHolder
import app.dispatch.DummyMediaDrm
import dev.prilaria.tv.account.AvatarBinding
import dev.prilaria.tv.account.HomePage
import dev.prilaria.tv.browse.SubscriptionsPage
import dev.prilaria.tv.browse.VideoActions
import dev.prilaria.tv.content.Cancelable
import dev.prilaria.tv.content.BitmapLruCache
import dev.prilaria.tv.content.CastState
import dev.prilaria.tv.content.CastStatus
import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.DefaultNetworkCallback
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.ImageCache
import dev.prilaria.tv.content.NetworkChange
import dev.prilaria.tv.content.NetworkMonitor
import dev.prilaria.tv.content.PlaybackController as RemoteControl
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.content.VideoDetails
import dev.prilaria.tv.content.VideoIds
import dev.prilaria.tv.content.observe
import dev.prilaria.tv.content.youtube.VideoActionTask
import dev.prilaria.tv.player.preview
import dev.prilaria.tv.ui.close
import dev.prilaria.tv.content.youtube.LoungeConstants as LoungeClient
import dev.prilaria.tv.content.youtube.ScreenLink
import dev.prilaria.tv.content.youtube.branding
import dev.prilaria.tv.content.youtube.YouTubeContentRepository as YouTubeServices
import dev.prilaria.tv.focus.FocusScope
import dev.prilaria.tv.launcher.WatchNextStore
import dev.prilaria.tv.library.LibraryPage
import dev.prilaria.tv.player.BufferConfig
import dev.prilaria.tv.player.ControlsMode
import dev.prilaria.tv.player.PlayRequest
import dev.prilaria.tv.player.PlaySession
import dev.prilaria.tv.player.PlaybackChoices
import dev.prilaria.tv.player.PlaybackCommand
import dev.prilaria.tv.player.PlaybackMode
import dev.prilaria.tv.player.PlayerController
import dev.prilaria.tv.player.PlayerLayer
import dev.prilaria.tv.player.QualityCap
import dev.prilaria.tv.player.ScaleMode
import dev.prilaria.tv.player.SessionPlayer
import dev.prilaria.tv.player.TrackState
import dev.prilaria.tv.search.SearchHistory
import dev.prilaria.tv.search.SearchPage
import dev.prilaria.tv.search.SearchResultsPage
import dev.prilaria.tv.settings.DisplaySettings
import dev.prilaria.tv.settings.EffectiveContentLocale
import dev.prilaria.tv.settings.HdrMode
import dev.prilaria.tv.settings.LanguageNames
import dev.prilaria.tv.settings.PlaybackDefaultsStore
import dev.prilaria.tv.settings.SettingsPage
import dev.prilaria.tv.settings.StartPage
import dev.prilaria.tv.settings.StartPageStore
import dev.prilaria.tv.settings.showOptionSheet
import dev.prilaria.tv.settings.audioLanguage
import dev.prilaria.tv.settings.autoNext
import dev.prilaria.tv.settings.autoplay
import dev.prilaria.tv.settings.bufferBehind
import dev.prilaria.tv.settings.bufferWindow
import dev.prilaria.tv.settings.captionLanguage
import dev.prilaria.tv.settings.captionStyle
import dev.prilaria.tv.settings.captions
import dev.prilaria.tv.settings.hdrMode
import dev.prilaria.tv.settings.skipCategories
import dev.prilaria.tv.settings.saveHistory
import dev.prilaria.tv.settings.stallTimeout
import dev.prilaria.tv.settings.tunneling
import dev.prilaria.tv.shell.NavRail
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.shell.RailDestination
import dev.prilaria.tv.shell.RailPlacement
import dev.prilaria.tv.shell.ShellLayout
import dev.prilaria.tv.shell.ShellPage
import dev.prilaria.tv.ui.FastScroll
import dev.prilaria.tv.ui.FocusRing
import dev.prilaria.tv.ui.Glow
import dev.prilaria.tv.ui.HudToast
import dev.prilaria.tv.update.UpdateCheck
import dev.prilaria.tv.update.UpdateEndpoints
import dev.prilaria.tv.update.UpdateManager
import dev.prilaria.tv.update.UpdateState
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import media.SessionHandle
import prefs.HintStore
import prefs.ScreenId
import render.RendererOptions
import state.WatchState
import views.ViewTree

/**
 * The app's single activity: hosts the navigation rail, the page stack, the overlays and the in-shell
 * player, and routes keys and launch intents between them.
 */
class MainActivity : ComponentActivity() {

    /**
     * Picks made on the rail reach `selectSection` through `onPick`; the rail also carries the
     * return-to-playback and queue entries.
     */
    lateinit var rail: NavRail
    /**
     * Normally not focusable; during startup it is made focusable and tagged as parked until
     * `unparkPageHost` runs.
     */
    lateinit var pageHost: FocusScope
    /**
     * Whenever its last overlay closes, `onAllClosed` shows the shell layers again.
     */
    lateinit var overlays: OverlayHost

    /** Shell page back stack and host. */
    lateinit var navigator: ComponentHolder

    /** The section the rail last selected. */
    var currentSection: RailDestination? = null

    /**
     * Set in `onCreate`; `createPage` dereferences it with `!!` for every section except settings,
     * so those pages can only be built while it is non-null.
     */
    var appServices: YouTubeServices? = null

    /** The account the open pages were built for. */
    var accountId: String? = null

    /** Cancels the wait for the account store before startup. */
    var feedLoad: Cancelable? = null

    /** The launch intent, handled once startup has run. */
    var pendingIntent: Intent? = null

    /** True once the startup flow has run; later intents route immediately instead of being stashed. */
    var startupDone = false

    /**
     * Observer on the account store, registered in `startupFlow`, which calls `accountChanged`;
     * cancelled in `onDestroy`.
     */
    var accountSubscription: Cancelable? = null

    /**
     * Shows the current account's avatar on the library rail icon; created only when that icon
     * exists and released in `onDestroy`.
     */
    internal var accountBinding: AvatarBinding? = null

    /** The contextual actions the pages' menus run on; built in [onCreate]. */
    lateinit var actions: VideoActions

    /**
     * Backed by the `playback_defaults` preferences; `play` reads its values through the
     * controller's `defaults()`, and the settings page edits it.
     */
    lateinit var defaults: PlaybackDefaultsStore

    /**
     * Null below API 26 or on devices without the leanback feature (or with the excluded feature);
     * deep links then skip the resume lookup and history deletions skip the launcher cleanup.
     */
    var launcher: WatchNextStore? = null

    /** The in-flight video fetch for a deep link, if any. */
    var pendingLoad: Cancelable? = null

    /** The video id of [pendingLoad]. */
    var pendingVideoId: String? = null

    /** The one in-shell player. */
    var player: PlayerController? = null

    /**
     * The remote-control link; it is detached whenever a local play, search or deep link takes
     * over, and shut down in `onDestroy`.
     */
    var playbackController: RemoteControl? = null

    /** The shell layers shown and hidden as a set. */
    lateinit var shellParts: List<View>

    /** Whether the rail held focus when the player took over. */
    var railFocused = false

    /**
     * Shared by network warnings, load failures and press-again hints; `hideHud` only hides it
     * while a keyed hint is showing.
     */
    lateinit var hudToast: HudToast

    /** Removes the network listener registered in [onCreate]. */
    var hideHintTask: Cancelable? = null

    /**
     * Identity of the press-again hint now showing, or null; `hudDeadline` is the uptime in
     * milliseconds until which pressing the same key again confirms it.
     */
    var hudKey: Any? = null
    var hudDeadline = 0L

    /**
     * Created in `onCreate`; `onStart` and `onStop` start and stop its checks, and `onDestroy`
     * shuts down its executor.
     */
    lateinit var updates: UpdateManager

    /**
     * Cleared whenever a search intent is handled.
     */
    var pendingSearch: ((String) -> Unit)? = null

    /**
     * In-memory watch positions shared with the video actions and the player; `historyDeleted`
     * removes entries from it and notifies its listeners.
     */
    val preferences = WatchState()

    /**
     * Event log handed to both the player and the settings page.
     */
    val crashLog = EventLog()

    /**
     * Built on first use in `onCreate`; the same instance feeds the process-wide crash handler and
     * the settings page.
     */
    val uncaughtHandler by lazy { CrashReporter(java.io.File(filesDir, "crashes.log")) }

    /**
     * Reports the current rail section and page to `CrashReporter.screenSupplier`; `onDestroy`
     * clears it only while it still holds this very lambda, so a newer activity instance's context
     * is kept.
     */
    val crashContext: () -> Screen? = { Screen(currentSection?.name, navigator.getCurrentPage()?.javaClass?.name, null) }

    /**
     * Search history: `handleSearchIntent` adds each query to it and the settings page can clear
     * it.
     */
    val searchState by lazy { SearchHistory(this) }

    /**
     * Holds the start-page mode and the `last_section` value, which `selectSection` writes and
     * `onCreate` reads for `StartPage.LAST`.
     */
    val settingsStore by lazy { StartPageStore(this) }

    val settingsState by lazy { DisplaySettings(this) }

    /** Clears the fast-scroll state once keys stop repeating. */
    val hintRunnable = Runnable {
        // Posted 150 ms after each navigation key press; it only runs if no later key event
        // removes it first.
        FastScroll.lastDown = null
        FastScroll.setActive(false)
    }

    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the activity reaches STARTED. The first recognized phrase is wrapped in an
     * `ACTION_SEARCH` intent so that it follows the same path as a system search; a cancelled or
     * empty result does nothing.
     */
    val voiceLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val spoken = result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()
        if (result.resultCode == RESULT_OK && spoken != null) {
            handleSearchIntent(Intent(Intent.ACTION_SEARCH).putExtra("query", spoken))
        }
    }

    /**
     * Answered once with the recognized text, or null, by the speech result path in
     * app.dispatch.CallbackAdapter, which clears it afterwards.
     */
    var speechCallback: ((String?) -> Unit)? = null

    /**
     * Called on any fresh non-back key press, and on play, search, stop and destroy, so a
     * deep-link fetch that finishes late cannot open the player over what the user has moved on
     * to.
     */
    fun cancelPendingLoad() {
        pendingLoad?.cancel()
        pendingLoad = null
        pendingVideoId = null
    }

    /**
     * Handles a key in this order: fast-scroll tracking, clearing the pending load and the hint,
     * the search key, the stop key, the player's keys, the normal view dispatch, and finally the
     * current page. A true result means the key was consumed.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val fastScroll = FastScroll
        val isNavKey = event.keyCode in DPAD_KEYS
        val isDown = event.action == KeyEvent.ACTION_DOWN
        // A timer may be pending from the last press; any new press or non-navigation key removes
        // it, so only the latest press reschedules it.
        val wasScrolling = fastScroll.enabled && fastScroll.lastDown != null
        if (wasScrolling && (isDown || !isNavKey)) {
            window.decorView.removeCallbacks(hintRunnable)
        }
        val repeatCount = event.repeatCount
        val eventTime = event.eventTime
        // Any key outside `DPAD_KEYS` ends fast scrolling at once.
        if (!isNavKey) {
            fastScroll.lastDown = null
            fastScroll.setActive(false)
        } else if (!isDown) {
            if (fastScroll.lastDown == null) {
                fastScroll.lastDown = null
                fastScroll.setActive(false)
            }
        } else if (repeatCount > 0) {
            fastScroll.lastDown = null
            fastScroll.setActive(true)
        } else {
            // A second press within 150 ms of the previous one counts as fast scrolling.
            val previous = fastScroll.lastDown
            fastScroll.lastDown = eventTime
            // Example: presses at 1000 and 1120 ms differ by 120, which is inside 0..150, so fast
            // scrolling is active; a next press at 1300 differs by 180 and turns it off. A
            // negative gap never counts.
            fastScroll.setActive(previous != null && eventTime - previous in 0L..150L)
        }
        // Schedules `hintRunnable` to end fast scrolling if no further key arrives within 150 ms.
        if (isDown && fastScroll.enabled && fastScroll.lastDown != null) {
            window.decorView.postDelayed(hintRunnable, 150L)
        }
        val isStop = event.keyCode == KeyEvent.KEYCODE_MEDIA_STOP
        val isBack = event.keyCode == KeyEvent.KEYCODE_BACK || event.keyCode == KeyEvent.KEYCODE_ESCAPE
        // Back keeps the pending load and the hint. Stop keeps the hint, because `hideHud` would
        // clear `hudKey` and `showConfirmHint` could then never see the second press.
        if (isDown && !isBack) {
            cancelPendingLoad()
            if (!isStop) hideHud()
        }
        val controller = player
        // The search key jumps to the search section and focuses its search target, but only on a
        // fresh press while the player is not expanded. In every other case it still ends up
        // consumed by the final `return true`.
        if (event.keyCode == KeyEvent.KEYCODE_SEARCH) {
            if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0 &&
                (controller == null || !controller.isExpanded())
            ) {
                val sections = DummyMediaDrm.listVisibleShells(appServices != null)
                val search = RailDestination.SEARCH
                if (search in sections) {
                    overlays.closeAll()
                    selectSection(search, false)
                    val page = navigator.stack.pages.lastOrNull()
                    if (page != null) {
                        navigator.focusPageView(page, page.searchTarget())
                        return true
                    }
                }
            }
        } else if (isStop && controller != null && controller.isActive()) {
            if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0 &&
                showConfirmHint(R.string.player_stop_again, StopAgainHint)
            ) {
                controller.stop(true)
                return true
            }
        } else {
            // Player shortcuts apply only while a player is active; any path that leaves the
            // `playerKeys` block falls through to the normal dispatch below.
            if (controller != null && controller.isActive()) {
                run playerKeys@{
                    val keys = controller.keys
                    val seek = keys.seek
                    val seekOwner = seek.owner
                    val active = keys.owner.controller
                    if (!active.isActive()) return@playerKeys
                    // Media keys act only on the first down event, but they still return true on
                    // repeats and key-ups so those never reach the pages.
                    val fresh = event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0
                    // While minimized, only "next" is taken; every other key goes to the shell.
                    if (active.minimized) {
                        if (event.keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                            if (fresh) active.transport(PlaybackCommand.Next)
                            return true
                        }
                        return@playerKeys
                    }
                    when (event.keyCode) {
                        KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                            if (fresh) {
                                // After the video has ended, play/pause replays it instead of
                                // toggling.
                                if (active.ended) {
                                    active.replay()
                                    return true
                                }
                                // With no engine yet, the key is consumed without any action.
                                val exo = active.exoPlayer() ?: return true
                                active.setPlaying(!exo.playWhenReady)
                            }
                            return true
                        }
                        KeyEvent.KEYCODE_MEDIA_PLAY -> {
                            if (fresh) active.transport(PlaybackCommand.Play)
                            return true
                        }
                        KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                            if (fresh) active.transport(PlaybackCommand.Pause)
                            return true
                        }
                        KeyEvent.KEYCODE_MEDIA_NEXT -> {
                            if (fresh) active.transport(PlaybackCommand.Next)
                            return true
                        }
                        KeyEvent.KEYCODE_MEDIA_PREVIOUS -> {
                            if (fresh) active.transport(PlaybackCommand.Previous)
                            return true
                        }
                        KeyEvent.KEYCODE_MEDIA_REWIND, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                            // Every rewind or fast-forward event, including repeats and key-ups,
                            // goes to `seek.step` with its direction, so a held key can keep
                            // seeking.
                            seek.step(event, event.keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)
                            return true
                        }
                    }
                    val controls = keys.controls
                    // While the controls are locked, the remaining keys go to normal dispatch.
                    if (controls.locked) return@playerKeys
                    val root = controls.root
                    val menus = keys.menus
                    val tracks = menus.tracks
                    val host = keys.overlays
                    when (val keyCode = event.keyCode) {
                        KeyEvent.KEYCODE_MENU -> {
                            // When an overlay is open, the menu key is left to normal dispatch so
                            // the overlay receives it.
                            if (host.isOpen()) return@playerKeys
                            if (fresh) menus.open(root.findFocus() ?: root)
                            return true
                        }
                        KeyEvent.KEYCODE_CAPTIONS -> {
                            // Works only while the caption button is visible; the controls switch
                            // to FULL before the captions menu opens.
                            if (fresh && !host.isOpen() && controls.captionButton.visibility == View.VISIBLE) {
                                controls.setMode(ControlsMode.FULL)
                                menus.openCaptions()
                            }
                            return true
                        }
                        KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK -> {
                            if (fresh && !host.isOpen()) {
                                val anchor = root.findFocus() ?: root
                                // `audioOptions` returns null when there is nothing to choose, and
                                // the key is then consumed without a sheet.
                                val audio = TrackState.audioOptions(tracks.controller.exoPlayer(), tracks.currentAudio())
                                    ?: return true
                                // `sheetOpen` stays true until the sheet's dismiss callback resets
                                // it.
                                menus.sheetOpen = true
                                val title = menus.context.getString(R.string.player_audio)
                                showOptionSheet(
                                    menus.overlays,
                                    anchor,
                                    title,
                                    audio.options,
                                    audio.selected,
                                    { menus.sheetOpen = false },
                                    { option -> menus.audioLabel(audio, option) },
                                    tracks::chooseAudio,
                                )
                            }
                            return true
                        }
                        KeyEvent.KEYCODE_INFO -> {
                            if (fresh && !host.isOpen()) {
                                // INFO shows the STRIP controls when they are hidden and hides
                                // them from any other mode.
                                if (controls.mode == ControlsMode.HIDDEN) {
                                    controls.setMode(ControlsMode.STRIP)
                                } else {
                                    controls.hide()
                                }
                            }
                            return true
                        }
                        KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                            if (fresh) {
                                val forward = event.keyCode == KeyEvent.KEYCODE_CHANNEL_UP
                                val owner = seekOwner.controller
                                val exo = owner.exoPlayer()
                                if (exo == null || !seek.canSeek()) return true
                                val position = exo.currentPosition
                                val chapters = owner.segments.chapters
                                // Example with chapters at 0, 60000 and 120000 ms and the position
                                // at 65000: the index is 1, so forward seeks to 120000 and back
                                // restarts at 60000. At 61000, back goes to 0. At 2000 on the
                                // first chapter, back restarts at 0, while at exactly 0 it finds
                                // no target. With fewer than two chapters, or forward on the last
                                // chapter, nothing seeks, but the key is still consumed.
                                val target: Long? = if (chapters.size >= 2) {
                                    val index = chapters.indexOfLast { it.startMs <= position }
                                    if (forward) {
                                        chapters.getOrNull(index + 1)?.startMs
                                    } else {
                                        val current = chapters.getOrNull(index)
                                        if (current != null) {
                                            val start = current.startMs
                                            // Within the first 3 s of a chapter, go back to the previous one.
                                            if (position - start > 3000L) {
                                                start
                                            } else {
                                                chapters.getOrNull(index - 1)?.startMs
                                                    ?: start.takeIf { it < position }
                                            }
                                        } else {
                                            null
                                        }
                                    }
                                } else {
                                    null
                                }
                                if (target != null) {
                                    seek.seekTo(target)
                                    return true
                                }
                            }
                            return true
                        }
                        else -> {
                            // Digit keys jump to that tenth of the video.
                            if (keyCode in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 && !host.isOpen()) {
                                if (fresh) {
                                    // Example: with a duration of 600000 ms, key 3 seeks to 600000
                                    // × 3 / 10 = 180000. An unknown or zero duration consumes the
                                    // key without seeking.
                                    val digit = event.keyCode - KeyEvent.KEYCODE_0
                                    val exo = seekOwner.controller.exoPlayer()
                                    if (exo == null || !seek.canSeek()) return true
                                    val duration = exo.duration
                                    val length = if (duration == C.TIME_UNSET || duration <= 0L) null else duration
                                    if (length != null) {
                                        seek.seekTo(length * digit / 10)
                                        return true
                                    }
                                }
                                return true
                            }
                        }
                    }
                }
            }
            // Keys the views did not take go to the current page, but only while no player is
            // expanded and no overlay is open.
            if (!super.dispatchKeyEvent(event)) {
                if (controller == null || !controller.isExpanded()) {
                    if (!overlays.isOpen()) {
                        val page = navigator.getCurrentPage()
                        if (page != null && page.handleKey(event)) return true
                    }
                }
                return false
            }
        }
        return true
    }

    /**
     * Called before a history deletion, where a null id means the whole history. It cancels a
     * matching deep-link fetch, unlinks the remote session if it is linked and showing that video,
     * then stops the local player when it plays the same video.
     */
    fun beforeHistoryDelete(videoId: String?) {
        if (videoId == null || pendingVideoId == videoId) {
            pendingLoad?.cancel()
            pendingLoad = null
            pendingVideoId = null
        }
        val controller = playbackController
        if (controller != null) {
            if (videoId == null || controller.current?.videoId == videoId) {
                if (controller.checkLinked()) controller.unlink(false)
            }
        }
        val host = player ?: return
        if (videoId != null && host.currentVideo()?.id != videoId) return
        host.stop(true)
    }

    /**
     * Plain `hudToast.show` messages leave `hudKey` null, so they are not hidden here.
     */
    fun hideHud() {
        if (hudKey != null) {
            hudKey = null
            hudToast.hide()
        }
    }

    /** Clears the temporary focus park set on [pageHost] during startup. */
    fun unparkPageHost() {
        // Returns early unless the page host is still parked, so repeated calls do nothing.
        if (!pageHost.isFocusable) return
        pageHost.isFocusable = false
        pageHost.setTag(R.id.focus_parked, null)
    }

    /**
     * Shows [textRes] as a hint keyed by [key]; returns true when the same hint is confirmed by a second
     * press within two seconds.
     */
    fun showConfirmHint(textRes: Int, key: Any): Boolean {
        // Uses uptime, which ignores wall-clock changes. Example: a first press at 10000 sets the
        // deadline to 12000; a second press at 11500 confirms, while one at 12500 shows the hint
        // again with a new deadline of 14500. A different key always replaces the hint.
        val now = SystemClock.uptimeMillis()
        if (hudKey == key && now < hudDeadline) {
            hideHud()
            return true
        }
        hideHud()
        hudKey = key
        hudDeadline = now + 2000L
        hudToast.show(getString(textRes))
        return false
    }

    /**
     * A null `videoId` clears everything. In-memory state changes only when `accountId` is the
     * current account, but the launcher entries for that account are always removed on the store's
     * executor.
     */
    fun historyDeleted(accountId: String?, videoId: String?) {
        val currentAccount = appServices?.accounts?.current()?.id
        val isCurrent = currentAccount == accountId
        if (videoId == null) {
            if (isCurrent) preferences.clear()
            val store = launcher ?: return
            val key = WatchNextStore.keyFor(accountId)
            WatchNextStore.executor.execute { store.removeAll(key) }
        } else {
            if (isCurrent) {
                if (preferences.positions.remove(videoId) != null) {
                    // Iterates over a copy so that listeners can unregister themselves during the
                    // callback.
                    for (listener in preferences.listeners.toList()) listener(videoId)
                }
            }
            val store = launcher ?: return
            val key = WatchNextStore.keyFor(accountId)
            WatchNextStore.executor.execute { store.remove(videoId, key) }
        }
    }

    /**
     * Does nothing until startup has run. A new section is saved as `last_section`, but only while
     * services exist, and it replaces the page root. Picking the current section again pops back
     * to its root page.
     */
    fun selectSection(section: RailDestination, focusIntoSection: Boolean = false) {
        if (!startupDone) return
        if (section != currentSection) {
            currentSection = section
            if (appServices != null) {
                settingsStore.store.putAll(mapOf("last_section" to section.name))
            }
            rail.select(section)
            navigator.replaceRootPage(createPage(section), focusIntoSection)
            return
        }
        // Same section picked again: return to its root page.
        while (navigator.stack.pages.size > 1) navigator.popPage()
        if (focusIntoSection) {
            val page = navigator.stack.pages.lastOrNull()
            if (page != null) navigator.focusPageView(page, page.defaultFocus())
        }
    }

    /** The name the merged callbacks start playback by. */
    fun startPlayback(request: PlayRequest, fromAutoplay: Boolean) = play(request, fromAutoplay)

    /** Opens the in-shell player on [request], replacing any current video. */
    fun play(request: PlayRequest, playWhenReady: Boolean = true) {
        // Without a player the request is dropped.
        val controller = player ?: return
        cancelPendingLoad()
        playbackController?.detach()
        hideHud()
        overlays.closeAll()
        // Focus is recorded only when coming from the shell, so switching videos inside the
        // expanded player keeps the original shell focus.
        if (!controller.isExpanded()) rememberFocus()
        val controls = controller.controls
        val segments = controller.segments
        val services = controller.services
        val item = request.item
        val playlist = item.playlist
        // The previous video stops without restoring the shell, since the player stays open.
        if (controller.isActive()) controller.stop(false)
        val defaults = controller.defaults()
        var hdrMode = defaults.hdrMode
        val accountId = services.accounts.current()?.id
        val historyAccount = request.historyAccount
        // The resume account is kept only when the request's history account is the current
        // account and saving history is on; a request made under another account gets null.
        val resumeAccount =
            if (historyAccount == null || historyAccount != accountId || !defaults.saveHistory) null else historyAccount
        controller.session = PlaySession(item, accountId, resumeAccount)
        val queue = controller.pendingQueue
        val pending = queue.videos
        // Videos queued under a different account are not merged and are dropped when the queue is
        // cleared below.
        if (queue.accountId == accountId) {
            if (pending.isNotEmpty()) {
                val order = item.order
                val videos = item.videos()
                val index = item.nextIndex()
                item.resolveCurrent()
                val playingId = item.current.id
                val inserted = order.inserted
                for (video in pending) {
                    // Every queued id except the one about to play is marked as inserted.
                    if (video.id != playingId) inserted[video.id] = true
                }
                // Splice the queued videos in after the playing position.
                if (inserted.isNotEmpty()) {
                    val merged = ArrayList<Video>(inserted.size + videos.size)
                    // The loop runs to `videos.size` inclusive so the queue can also be spliced in
                    // at the end. Example: videos [A, B, C] with index 1 and pending [X, Y] give
                    // [A, X, Y, B, C]; base videos whose ids are marked inserted are skipped at
                    // their old place.
                    for (i in 0..videos.size) {
                        if (i == index) {
                            for (video in pending) {
                                if (order.isInserted(video.id)) merged.add(video)
                            }
                        }
                        if (i < videos.size && !order.isInserted(videos[i].id)) merged.add(videos[i])
                    }
                    // `original` and `baseSize` keep the unmerged list next to the merged order.
                    order.ordered = merged
                    order.original = videos
                    order.baseSize = videos.size
                }
            }
        }
        // The pending queue is emptied on every play, whether merged or not.
        pending.clear()
        queue.onChanged(false)
        // HDR survives only when it was requested, on API 24 or later, and when the display
        // reports at least one HDR type; otherwise the mode is forced to SDR below.
        val hdrSupported = hdrMode != HdrMode.SDR && Build.VERSION.SDK_INT >= 24 &&
            controller.layer.display?.hdrCapabilities?.supportedHdrTypes?.isNotEmpty() == true
        val mode = if (playlist == null) PlaybackMode.SINGLE else PlaybackMode.PLAYLIST
        val localeTag = Locale.getDefault().toLanguageTag()
        var audioLanguage: String? = defaults.audioLanguage
        // An empty default audio language means "follow the device locale" and is mapped through
        // `LanguageNames.forTag`.
        if (audioLanguage == "") {
            audioLanguage = LanguageNames.forTag(localeTag)
        }
        if (!hdrSupported) hdrMode = HdrMode.SDR
        // A quality cap exists only when the default quality has a height; its HDR flag uses the
        // final, possibly downgraded `hdrMode`.
        val quality = defaults.quality.value?.let { height ->
            QualityCap(height, hdrMode != HdrMode.SDR, null, null, null)
        }
        val autoplay = when (mode) {
            PlaybackMode.SINGLE -> defaults.autoplay
            PlaybackMode.PLAYLIST -> defaults.playlistAutoplay
        }
        // Positional arguments; the third one records whether any audio language is set.
        controller.choices = PlaybackChoices(
            quality,
            audioLanguage,
            audioLanguage != null,
            defaults.speed.value,
            autoplay,
            defaults.captions,
            null,
            defaults.captionStyle,
            defaults.captionLanguage,
            hdrMode,
            false,
        )
        controller.rendererOptions = RendererOptions(defaults.tunneling)
        controller.frameRateSwitching = defaults.frameRateMatch
        controller.manualQuality = false
        segments.categories = defaults.skipCategories
        segments.skipMode = defaults.skipMode
        val bufferWindow = defaults.bufferWindow
        // The ahead and behind values are scaled by 1000, so a setting of 30 becomes 30000.
        controller.bufferConfig = BufferConfig(
            defaults.bufferAhead.value * 1000,
            defaults.bufferBehind.value * 1000,
            bufferWindow.min,
            bufferWindow.max,
        )
        controller.autoNext = defaults.autoNext
        controller.seek.stallGuard.limitMs = defaults.stallTimeout.value
        val subtitleSize = defaults.subtitleSize
        val subtitleBackground = defaults.subtitleBackground
        val secondarySurface = controls.secondarySurface
        val surface = controls.surface
        // Every play resets scaling and surfaces: FIT scale, the primary surface visible and the
        // secondary one invisible.
        controls.scaleMode = ScaleMode.FIT
        controls.frame.setScale(ScaleMode.FIT)
        controls.applySubtitleStyle(subtitleSize, subtitleBackground)
        controls.useSecondarySurface = false
        surface.visibility = View.VISIBLE
        secondarySurface.visibility = View.INVISIBLE
        val root = controls.root
        root.visibility = View.VISIBLE
        root.isFocusable = true
        // Focus moves into the player's root so the remote keys reach the controls.
        root.requestFocus()
        controls.seekBar.preview = null
        // Each play builds a fresh engine.
        val engine = controller.buildEngine(false)
        controller.engine = engine
        val exo = engine.player

        val context = controller.context
        val onPrevious = { controller.transport(PlaybackCommand.Previous) }
        val onNext = { controller.transport(PlaybackCommand.Next) }
        val onCommand: (PlaybackCommand) -> Unit = controller::transport
        // The media session and `SessionHandle` send system previous, next and command requests to
        // the same `transport` used by the key shortcuts.
        val handle = SessionHandle()
        handle.onPrevious = onPrevious
        handle.onNext = onNext
        handle.onCommand = onCommand
        val sessionBuilder = MediaSession.Builder(context, SessionPlayer(exo, onPrevious, onNext, onCommand))
            .setId("prilaria-player")
        // Prefers the leanback launch intent. `SINGLE_TOP` makes opening the session reuse this
        // running activity, and `FLAG_IMMUTABLE` is required for pending intents on API 31 and
        // later.
        val launchIntent = context.packageManager.getLeanbackLaunchIntentForPackage(context.packageName)
            ?: context.packageManager.getLaunchIntentForPackage(context.packageName)
        val sessionActivity = if (launchIntent == null) {
            null
        } else {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            PendingIntent.getActivity(
                context,
                0,
                launchIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
        }
        if (sessionActivity != null) sessionBuilder.setSessionActivity(sessionActivity)
        handle.session = sessionBuilder.build()
        controller.mediaSession = handle

        val params = exo.trackSelectionParameters
        // Records the engine's initial viewport settings in the track state.
        controller.trackState.initialViewport = Triple(
            params.viewportWidth,
            params.viewportHeight,
            params.viewportOrientationMayChange,
        )
        exo.addListener(controller.listener)
        // `useSecondarySurface` was just set to false, so this attaches the primary surface.
        exo.setVideoSurfaceView(if (controls.useSecondarySurface) secondarySurface else surface)
        exo.setPlaybackSpeed(controller.choices.speed)
        exo.playWhenReady = playWhenReady
        // Playlist changes reach the controller until the subscription is cancelled.
        controller.playlistSubscription = playlist?.observe { controller.playlistChanged() }
        val branding = services.branding
        val onBranding: (String) -> Unit = controller::brandingChanged
        branding.listeners.add(onBranding)
        // Cancelling `brandingSubscription` removes the branding listener added just above.
        controller.brandingSubscription = Cancelable { branding.listeners.remove(onBranding) }
        // The start position is paired with the current video's id so it applies to that video
        // only.
        controller.resumeAt = request.startMs?.let { startMs ->
            item.resolveCurrent()
            item.current.id to startMs
        }
        controller.origin = request.origin
        item.resolveCurrent()
        controller.load(item.current, request.openMode)
        // The progress tick is posted only while the activity is started; otherwise `onStart`
        // posts it.
        if (controller.started) {
            controller.handler.post(controller.progressTick)
        }
        rail.showReturnToPlayback(false)
        setShellVisible(false)
    }

    /** Handles `ACTION_SEARCH` and `MEDIA_SEARCH` intents by opening the search section on the query. */
    fun handleSearchIntent(intent: Intent): Boolean {
        // Accepts `ACTION_SEARCH` and `MEDIA_SEARCH` with a non-blank trimmed `query` extra while
        // services exist; otherwise it returns false, so the caller can try the intent as a view
        // link.
        val action = intent.action
        if (action == Intent.ACTION_SEARCH || action == "android.intent.action.MEDIA_SEARCH") {
            val query = intent.getStringExtra("query")?.trim()?.takeIf { it.isNotEmpty() }
            if (query != null) {
                val services = appServices
                if (services != null) {
                    cancelPendingLoad()
                    playbackController?.detach()
                    pendingSearch = null
                    hideHud()
                    overlays.closeAll()
                    val current = player
                    // Only an expanded player is stopped; a minimized one keeps playing behind the
                    // search page.
                    if (current != null && current.isExpanded()) {
                        player?.stop(true)
                    }
                    searchState.add(query)
                    val section = RailDestination.SEARCH
                    // Sets the section directly instead of through `selectSection`, which would
                    // build a search page without the query. The root page is prefilled, and the
                    // results page is pushed on top.
                    currentSection = section
                    settingsStore.store.putAll(mapOf("last_section" to "SEARCH"))
                    rail.select(section)
                    // Voice search is offered only when some activity resolves the recognizer
                    // intent.
                    val voice = if (voiceIntent().resolveActivity(packageManager) == null) {
                        null
                    } else {
                        { voiceLauncher.launch(voiceIntent()) }
                    }
                    navigator.replaceRootPage(SearchPage(services, searchState, actions, voice, query), false)
                    navigator.pushPage(SearchResultsPage(services, query, actions, null))
                    return true
                }
            }
        }
        return false
    }

    /** Handles `prilaria://watch/<id>` deep links by loading the video into the player. */
    fun handleViewIntent(intent: Intent) {
        // Accepts only a `prilaria` scheme with the `watch` authority, no query and no fragment, and
        // a path of a slash followed by an id that `VideoIds.isValid` accepts.
        val isView = intent.action == Intent.ACTION_VIEW
        val id: String? = if (isView) {
            val data = intent.data
            if (data != null && data.scheme == "prilaria" && data.encodedAuthority == "watch" &&
                data.encodedQuery == null && data.encodedFragment == null
            ) {
                val encodedPath = data.encodedPath
                if (encodedPath != null && encodedPath.startsWith('/')) {
                    encodedPath.substring(1).takeIf { VideoIds.isValid(it) }
                } else {
                    null
                }
            } else {
                null
            }
        } else {
            null
        }
        if (id == null) return
        val services = appServices ?: return
        cancelPendingLoad()
        playbackController?.detach()
        val account = services.accounts.current()?.id
        // Recording the id lets `beforeHistoryDelete` cancel this load when its video is deleted.
        pendingVideoId = id
        val store = launcher
        // Without the launcher store, the video is fetched and played with no resume position.
        if (store == null) {
            pendingLoad = services.loadVideo(id) { result ->
                val video = ((result as Result<*>).getOrNull() as VideoDetails?)?.video
                if (video != null) play(PlayRequest.forVideo(video as Video, account))
            }
            return
        }
        // With the store, the resume position is read on the store's executor, and the fetch then
        // starts on the UI thread and replaces `pendingLoad`.
        val cancelled = AtomicBoolean(false)
        val onLoaded = { resumeMs: Long? ->
            runOnUiThread {
                if (!cancelled.get()) {
                    pendingLoad = services.loadVideo(id) { result ->
                        val video = ((result as Result<*>).getOrNull() as VideoDetails?)?.video
                        if (video != null) play(PlayRequest.forVideo(video as Video, account, resumeMs))
                    }
                }
            }
        }
        val key = WatchNextStore.keyFor(account)
        // Until the lookup finishes, `pendingLoad` only sets this flag, so a cancel in the
        // meantime keeps the fetch from starting.
        WatchNextStore.executor.execute {
            val resumeMs = store.resumePosition(id, key)
            if (!cancelled.get()) onLoaded(resumeMs)
        }
        pendingLoad = Cancelable { cancelled.set(true) }
    }

    /** Builds the page for a rail section. */
    fun createPage(section: RailDestination): ShellPage = when (section) {
        RailDestination.SEARCH -> {
            val voice = if (voiceIntent().resolveActivity(packageManager) != null) {
                { voiceLauncher.launch(voiceIntent()) }
            } else {
                null
            }
            SearchPage(appServices!!, searchState, actions, voice)
        }
        RailDestination.HOME -> HomePage(appServices!!, actions)
        RailDestination.SUBSCRIPTIONS -> SubscriptionsPage(appServices!!, actions)
        // The library page gets the two history callbacks, so its deletions update the player, the
        // remote link and the launcher.
        RailDestination.LIBRARY -> LibraryPage(appServices!!, actions, ::beforeHistoryDelete, ::historyDeleted)
        RailDestination.SETTINGS -> {
            val services = appServices
            // Clearing the viewing history stops what plays, clears the signed-in account's history
            // on the site and the device's own (DispatchedAction kind 0).
            val viewingHistory = if (services != null) {
                {
                    beforeHistoryDelete(null)
                    val account = services.accounts.current()?.id
                    if (account != null) {
                        val history = services.historyService
                        history.requests.perform({ _: Any? -> }, VideoActionTask(history, account, 0))
                        historyDeleted(account, null)
                    }
                    DispatchedAction(0, this, services).invoke()
                    Unit
                }
            } else {
                null
            }
            val accountServices = appServices
            // The content-locale listener applies a picked language and region to the services.
            val currentAccount: ((EffectiveContentLocale) -> Unit)? = if (accountServices != null) {
                { locale -> DispatchLambda(0, accountServices).invoke(locale) }
            } else {
                null
            }
            SettingsPage(
                defaults,
                settingsStore,
                playbackController,
                searchState::clear,
                viewingHistory,
                crashLog,
                uncaughtHandler,
                settingsState,
                currentAccount,
                if (!UpdateEndpoints.manifestUrl.isBlank()) updates else null,
            )
        }
        else -> error("$section is not available yet")
    }

    /**
     * The crash handler is installed once per process, under a lock on `CrashReporter`, before
     * `super.onCreate`, so failures during setup are caught too. It chains to the previous
     * handler, and each new activity instance points `where` at its own context.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val log = uncaughtHandler
        val mainThread = mainLooper.thread
        val where = crashContext
        synchronized(CrashReporter) {
            CrashReporter.screenSupplier = where
            if (!CrashReporter.enabled) {
                CrashReporter.enabled = true
                val previous = Thread.getDefaultUncaughtExceptionHandler()
                Thread.setDefaultUncaughtExceptionHandler(CrashHandler(log, mainThread, previous))
            }
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val shell = findViewById<ShellLayout>(R.id.shell)
        pageHost = findViewById(R.id.page_host)
        rail = findViewById(R.id.rail)
        rail.scrim = findViewById(R.id.rail_scrim)

        val glow = findViewById<Glow>(R.id.glow)
        val ring = findViewById<FocusRing>(R.id.focus_ring)
        // The glow follows the focus ring and is redrawn on every ring frame until the activity is
        // finishing.
        ring.onFocused = glow::follow
        ring.onFrame = { if (!isFinishing) glow.invalidate() }

        overlays = findViewById(R.id.overlay_host)
        hudToast = findViewById(R.id.hud_toast)
        // Going offline shows a toast; the listener is removed through `hideHintTask` in
        // `onDestroy`.
        val networkListener: (NetworkChange) -> Unit = { change ->
            if (change == NetworkChange.LOST) hudToast.show(getString(R.string.feed_network))
        }
        NetworkMonitor.listeners.add(networkListener)
        hideHintTask = Cancelable { NetworkMonitor.listeners.remove(networkListener) }
        shell.setOverlay(overlays)
        overlays.blocked = listOf<ViewGroup>(rail, pageHost)
        // Closing the last overlay shows the shell again, unless the expanded player covers it.
        overlays.onAllClosed = { if (player?.isExpanded() != true) setShellVisible(true) }
        navigator = ComponentHolder(pageHost, overlays, 17)
        updates = UpdateManager(this, overlays) { setShellVisible(it) }

        // When the page host has nothing to focus, focus falls back to the selected rail item.
        pageHost.fallback = { rail.focusSelected() }
        pageHost.enterWith = FocusScope.DEFAULT_ENTER
        // Up and down stay on the page; only left reaches the rail.
        pageHost.column = true
        rail.onPick = { destination -> selectSection(destination, true) }
        rail.onReturnToPlayback = ::expandPlayback
        rail.onShowPendingQueue = ::showPendingQueue

        shellParts = listOf(glow, rail, pageHost)

        defaults = PlaybackDefaultsStore(PrefsStore(this, "playback_defaults"))
        val services = YouTubeServices(this)
        appServices = services
        val store = if (Build.VERSION.SDK_INT >= 26 &&
            packageManager.hasSystemFeature("android.software.leanback") &&
            !packageManager.hasSystemFeature("com.google.android.feature.AMATI_EXPERIENCE")
        ) {
            WatchNextStore(applicationContext)
        } else {
            null
        }
        launcher = store
        val hints = HintStore(PrefsStore(this, "hints"))

        actions = VideoActions(
            services,
            preferences,
            MainActivityProvider(this, 3),
            ::play,
            DispatchLambda2(0, this),
            MenuHint(findViewById(R.id.menu_hint), hints),
        )

        // The one in-shell player, hidden until a play request opens it.
        val controller = PlayerController(
            findViewById<PlayerLayer>(R.id.player),
            services,
            preferences,
            defaults::load,
            overlays,
            ::playerClosed,
            ::playerMinimized,
            { setShellVisible(true) },
            actions,
            store?.let { it::record },
            crashLog,
            rail::setPendingQueueVisible,
        )
        player = controller
        // The remote link loads a video through the services and plays it through `startPlayback`.
        val remote = RemoteControl(
            LoungeClient().apply { screens = services.screenIdSource },
            { services.accounts.current()?.id },
            ActionLambda(0, this, services),
            BinaryDispatchLambda(0, this),
            controller::transport,
            controller::playbackSnapshot,
            ::showVideoLoadFailure,
        )
        // Player state changes are forwarded to the remote link.
        controller.onPlaybackChanged = remote::playbackChanged
        controller.onPlayWhenReadyRequested = remote::playWhenReadyRequested
        playbackController = remote

        // Fill the rail: top sections, a spacer, bottom sections, then the playback and queue entries.
        val sections = DummyMediaDrm.listVisibleShells(appServices != null)
        val density = rail.density
        val items = rail.items
        items.removeAllViews()
        rail.itemViews.clear()
        val itemHeight = rail.resources.getDimensionPixelSize(R.dimen.rail_item)
        val top = sections.filter { it.placement == RailPlacement.TOP }
        val bottom = sections.filter { it.placement == RailPlacement.BOTTOM }
        top.forEachIndexed { index, destination ->
            val item = rail.createItem(destination)
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight)
            // Items sit 8 dp apart, with no gap above the first item of each group.
            params.topMargin = if (index == 0) 0 else (8 * density).toInt()
            items.addView(item, params)
        }
        // This weighted, zero-size spacer pushes the bottom group to the end of the rail.
        items.addView(View(rail.context), LinearLayout.LayoutParams(0, 0, 1.0f))
        bottom.forEachIndexed { index, destination ->
            val item = rail.createItem(destination)
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight)
            params.topMargin = if (index == 0) 0 else (8 * density).toInt()
            items.addView(item, params)
        }
        val gap = (8 * density).toInt()
        val playbackParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight)
        playbackParams.topMargin = gap
        items.addView(rail.playbackEntry.row, playbackParams)
        val queueParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight)
        queueParams.topMargin = gap
        items.addView(rail.queueEntry.row, queueParams)
        rail.applyExpanded(rail.expanded)

        val startPage = settingsStore
        // `LAST` looks up the saved section name among the available sections. Example: a saved
        // `LIBRARY` that is no longer available falls back to `HOME`, and then to the first
        // section if `HOME` is missing too.
        val savedSection: RailDestination? = when (startPage.mode()) {
            StartPage.HOME -> RailDestination.HOME
            StartPage.SUBSCRIPTIONS -> RailDestination.SUBSCRIPTIONS
            StartPage.LAST -> startPage.store.prefs.getString("last_section", null)?.let { name ->
                sections.firstOrNull { it.name == name }
            }
        }
        val startSection = savedSection?.takeIf { it in sections }
            ?: RailDestination.HOME.takeIf { it in sections }
            ?: sections.first()
        rail.select(startSection)

        val accountServices = appServices
        if (accountServices != null) {
            // The quick-account action opens the library section.
            rail.onQuickAccount = { selectSection(RailDestination.LIBRARY, true) }
            // The menu key on a rail item opens the quick account switch.
            rail.onMenuKey = { BranchLambda(2, this, accountServices)(it) }
            val icon = rail.itemViews[RailDestination.LIBRARY]?.icon
            if (icon != null) {
                accountBinding = AvatarBinding(icon, accountServices.avatars)
            }
        }

        val backCallback = object : OnBackPressedCallback(true) {
            // Back first stops an expanded player, then closes overlays, then asks the page on top,
            // then pops it, and only at the root page finishes the activity.
            override fun handleOnBackPressed() {
                val current = player
                if (current != null && current.isExpanded()) {
                    current.stop(true)
                    return
                }
                if (overlays.isOpen()) {
                    overlays.closeAll()
                    return
                }
                if (navigator.getCurrentPage()?.handlesBack() == true) return
                if (navigator.stack.pages.size > 1) {
                    navigator.popPage()
                    return
                }
                finish()
            }
        }
        onBackPressedDispatcher.addCallback(this, backCallback)

        // The launch intent is stashed only on a fresh creation, so a recreated activity does not
        // replay an old link.
        pendingIntent = if (savedInstanceState != null) null else intent
        val accounts = appServices?.accounts
        if (accounts == null) {
            startupFlow(startSection)
            return
        }
        // Park focus on the page host until the account store has loaded.
        FocusRing.release(pageHost)
        pageHost.setTag(R.id.focus_parked, true)
        pageHost.isFocusable = true
        pageHost.requestFocus()
        val resume = { startupFlow(startSection) }
        // The delivery runs on the account store's handler, and `active` is checked both there and
        // again on the UI thread, so a cancel at any point before the UI step stops startup.
        val active = AtomicBoolean(true)
        val delivery = Runnable {
            accounts.current()
            if (active.get()) runOnUiThread { if (active.get()) resume() }
        }
        accounts.handler.post(delivery)
        // Cancelling clears `active` and removes the delivery if it has not run yet.
        feedLoad = Cancelable {
            active.set(false)
            accounts.handler.removeCallbacks(delivery)
        }
    }

    /**
     * `where` is cleared only when it is still this instance's context.
     */
    override fun onDestroy() {
        synchronized(CrashReporter) {
            if (CrashReporter.screenSupplier === crashContext) {
                CrashReporter.screenSupplier = null
            }
        }
        hideHintTask?.cancel()
        feedLoad?.cancel()
        playbackController?.shutdown(false)
        cancelPendingLoad()
        accountSubscription?.cancel()
        accountBinding?.release()
        updates.dismiss()
        updates.executor.shutdownNow()
        player?.stop(false)
        overlays.closeAll()
        val stack = navigator.stack
        val top = stack.pages.lastOrNull()
        // Removes the top page's view from the host, then destroys all pages from the top down
        // while emptying the stack.
        if (top != null) {
            val host = pageHost
            host.removeView(top.view(host))
        }
        val pages = stack.pages
        val removed: List<ShellPage> = if (pages.isEmpty()) {
            emptyList()
        } else {
            pages.reversed().also { pages.clear() }
        }
        for (page in removed) page.destroy()
        super.onDestroy()
    }

    /**
     * Treated as `RUNNING_CRITICAL`, which makes `onTrimMemory` clear the caches completely.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Before startup, the newest intent replaces any stashed one. After startup, a search
        // intent is tried first and then a view link.
        if (!startupDone) {
            pendingIntent = intent
            return
        }
        if (!handleSearchIntent(intent)) handleViewIntent(intent)
    }

    /** Re-links the lounge screen after the app comes back. */
    override fun onRestart() {
        // Only after startup: any in-flight link request is cancelled and the retry time reset,
        // and the screen is rebuilt from the stored token; it connects only when a token exists.
        super.onRestart()
        if (startupDone) {
            val services = appServices ?: return
            val link: ScreenLink = services.screenLink
            val token = services.screenIdSource.get()
            link.request?.cancel()
            link.request = null
            link.nextAttempt = 0L
            link.screen = if (token != null) ScreenId(token) else null
            if (token != null) ScreenLink.known.add(token)
            if (link.screen != null) link.connect(token)
        }
    }

    override fun onStart() {
        super.onStart()
        // The default-network callback is registered once, shared through `NetworkMonitor`;
        // registration is wrapped because it can throw. With no active network, the monitor is
        // marked offline at once.
        if (Build.VERSION.SDK_INT >= 24 && NetworkMonitor.callback == null) {
            val connectivity = getSystemService(ConnectivityManager::class.java)
            if (connectivity != null) {
                val callback = DefaultNetworkCallback()
                val registered = runCatching { connectivity.registerDefaultNetworkCallback(callback) }
                if (registered.isSuccess) {
                    NetworkMonitor.connectivity = connectivity
                    NetworkMonitor.callback = callback
                    if (connectivity.activeNetwork == null) {
                        NetworkMonitor.handler().removeCallbacks(NetworkMonitor.recheck)
                        NetworkMonitor.setOnline(false)
                    }
                }
            }
        }
        player?.let { controller ->
            controller.started = true
            val handler = controller.handler
            val tick = controller.progressTick
            // The tick is removed before posting so that it never runs twice, and it is posted
            // only while a video is active.
            handler.removeCallbacks(tick)
            if (controller.isActive()) handler.post(tick)
            controller.restoreSession()
        }
        playbackController?.let { remote ->
            remote.started = true
            val screen = remote.pendingScreen
            // A paused remote session resumes only when the pending screen still matches.
            if (screen != null && remote.matches(screen)) {
                remote.session?.resume()
            }
        }
        updates.started = true
        if (updates.isEnabled()) {
            UpdateCheck.check(updates.context) { result -> updates.onChecked(result) }
        }
    }

    override fun onStop() {
        // Stopping clears fast scrolling and drops any stashed intent that startup has not
        // consumed.
        window.decorView.removeCallbacks(hintRunnable)
        FastScroll.lastDown = null
        FastScroll.setActive(false)
        pendingIntent = null
        playbackController?.let { remote ->
            remote.started = false
            remote.session?.pause()
            remote.checkLinked()
            if (remote.session != null) {
                // A remote session that stays linked while the app is stopped is reported as
                // connecting.
                remote.setStatus(CastStatus(CastState.CONNECTING))
            }
        }
        cancelPendingLoad()
        hideHud()
        updates.started = false
        if (updates.isEnabled()) {
            updates.prefs.unregisterOnSharedPreferenceChangeListener(updates.prefsListener)
            updates.backHandle?.cancel()
            updates.backHandle = null
            updates.handler().removeCallbacks(updates.pollTask)
            updates.handler().removeCallbacks(updates.retryTask)
            // When idle and nothing was found, the check state resets so that the next start
            // checks again.
            if (updates.state == UpdateState.Idle) {
                val state = UpdateCheck.state
                if (!state.found) {
                    state.inFlight = false
                    state.lastCheck = 0L
                }
            }
            updates.dismiss()
            val state = UpdateCheck.state
            val now = SystemClock.elapsedRealtime()
            val since = state.backgroundedAt
            // Keep the check state only across a short trip to the background (under ten minutes).
            val recent = since >= 0L && now >= since && now - since < 600000L
            state.backgroundedAt = -1L
            if (!recent) {
                state.inFlight = false
                state.found = false
                state.failures = 0
                state.lastCheck = 0L
            }
        }
        // Unregisters the shared network callback so that the next `onStart` registers a fresh
        // one.
        NetworkMonitor.handler().removeCallbacks(NetworkMonitor.recheck)
        val callback = NetworkMonitor.callback
        if (callback != null) {
            NetworkMonitor.callback = null
            runCatching { NetworkMonitor.connectivity?.unregisterNetworkCallback(callback) }
            NetworkMonitor.connectivity = null
        }
        super.onStop()
        player?.let { controller ->
            controller.started = false
            controller.handler.removeCallbacks(controller.progressTick)
            controller.extras.chat?.panel?.close()
            val exo = controller.exoPlayer()
            if (exo != null) {
                controller.seek.cancel()
                controller.skips.timer.cancel()
                // Playback pauses on stop; the position is saved here only when it was already
                // paused. A non-minimized player is left showing FULL controls.
                val wasPlaying = exo.playWhenReady
                exo.pause()
                if (!wasPlaying) controller.savePosition()
                if (!controller.minimized) {
                    controller.pauseUi()
                    controller.controls.setMode(ControlsMode.FULL)
                }
            }
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        appServices?.thumbnails?.let { thumbnails ->
            val memory = thumbnails.memoryCache
            // Example with the platform levels: `UI_HIDDEN` (20) or `RUNNING_LOW` (10) halves each
            // cache, while `RUNNING_CRITICAL` (15), `MODERATE` (60) and above empty it.
            // `RUNNING_MODERATE` (5) leaves it untouched.
            if (level < ComponentCallbacks2.TRIM_MEMORY_MODERATE && level != ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
                if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN || level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
                    memory.trimToSize(memory.maxSize() / 2)
                }
            } else {
                memory.evictAll()
            }
        }
        appServices?.avatars?.let { avatars ->
            val cache = avatars.cache as BitmapLruCache
            if (level < ComponentCallbacks2.TRIM_MEMORY_MODERATE && level != ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
                if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN || level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
                    cache.trimToSize(cache.maxSize() / 2)
                }
            } else {
                cache.evictAll()
            }
        }
        // The shared image cache is emptied for every level from `RUNNING_LOW` (10) upward.
        if (level < ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN && level < ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) return
        ImageCache.memory.evictAll()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Without window focus the key-up may never arrive, so fast scrolling is reset here.
        if (!hasFocus) {
            window.decorView.removeCallbacks(hintRunnable)
            FastScroll.lastDown = null
            FastScroll.setActive(false)
        }
    }

    /** Records where focus was before the player takes over, so it can be restored later. */
    fun rememberFocus() {
        // Remembers either that the rail had focus, or a weak reference to the focused view on the
        // top page, which stays collectable if that view goes away.
        val target = window.decorView.findFocus()
        railFocused = target != null && ViewTree.isDescendant(rail, target)
        if (!railFocused) {
            val page = navigator.stack.pages.lastOrNull()
            if (page != null) {
                page.lastFocus = if (target != null) WeakReference(target) else null
            }
        }
    }

    /** Shows the shell again and returns focus to where it was before playback. */
    fun goBack() {
        setShellVisible(true)
        // Falls back to the top page's default focus when the rail did not have focus or could not
        // take it.
        if (railFocused && rail.focusSelected() != null) return
        val page = navigator.stack.pages.lastOrNull() ?: return
        navigator.focusPageView(page, page.defaultFocus())
    }

    /** Shows or hides every shell layer in [shellParts] together. */
    fun setShellVisible(visible: Boolean) {
        // `INVISIBLE` keeps the shell's layout in place; while the shell is hidden, the toast
        // moves to its top placement.
        val visibility = if (visible) View.VISIBLE else View.INVISIBLE
        for (view in shellParts) view.visibility = visibility
        hudToast.topPlacement = !visible
    }

    fun showVideoLoadFailure(error: Throwable) {
        // Any error other than a `ContentException` shows the generic "unavailable" text.
        val kind = (error as? ContentException)?.kind
        val text = when (kind) {
            ErrorKind.NETWORK -> R.string.feed_network
            ErrorKind.SIGN_IN -> R.string.feed_sign_in_hint
            else -> R.string.feed_unavailable
        }
        hudToast.show(getString(text))
    }

    /** The speech recognizer intent used for voice search. */
    fun voiceIntent(): Intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH)
        .putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.voice_prompt))

    /** Builds the initial page and handles the launch intent once the account is known. */
    fun startupFlow(section: RailDestination) {
        // Records the account and switches the launcher store to it on its executor. `startupDone`
        // is set before `selectSection`, which would otherwise return early. A handled search
        // intent skips the default section, and a view link is handled only after the base page
        // exists. The page host is unparked even if this throws.
        val accounts = appServices?.accounts
        val account = accounts?.current()
        val id = account?.id
        accountId = id
        val store = launcher
        if (store != null) {
            val key = WatchNextStore.keyFor(id)
            WatchNextStore.executor.execute { store.switchAccount(key) }
        }
        accountBinding?.bind(account)
        accountSubscription = accounts?.onChange(::accountChanged)
        startupDone = true
        val intent = pendingIntent
        pendingIntent = null
        try {
            if (intent != null && handleSearchIntent(intent)) return
            // Moves focus into the section only when the rail does not already hold it.
            selectSection(section, !rail.hasFocus())
            if (intent != null) handleViewIntent(intent)
        } finally {
            unparkPageHost()
        }
    }

    fun expandPlayback() {
        val controller = player ?: return
        // Only an active video can be expanded again.
        if (!controller.isActive()) return
        rememberFocus()
        // Leaves mini mode first (ActionDispatcher kind 0); the controls ignore a mode change while it is set.
        ActionDispatcher(0, this, MainActivity::class.java, "expandPlayback", "expandPlayback()V", 0).invoke()
        controller.controls.setMode(ControlsMode.FULL)
        controller.controls.root.requestFocus()
        rail.showReturnToPlayback(false)
        setShellVisible(false)
    }

    fun showPendingQueue(anchor: View) {
        player?.showQueue(anchor)
    }

    fun playerClosed(restoreShell: Boolean) {
        rail.showReturnToPlayback(false)
        // The shell is restored only when the caller asks for it.
        if (restoreShell) goBack()
    }

    fun playerMinimized() {
        // A minimized player keeps playing, so the rail shows the return-to-playback entry.
        rail.showReturnToPlayback(true)
        goBack()
    }

    fun accountChanged() {
        val id = appServices?.accounts?.current()?.id
        // Recreating the activity rebuilds every page for the new account; the same id is ignored.
        if (id != accountId) recreate()
    }

    /** Binds the account store's current account to the shell (ActionDispatcher kind 6); a null argument comes from a store without one. */
    fun applyAccount(@Suppress("UNUSED_PARAMETER") account: Any? = null) {
        ActionDispatcher(0, this, MainActivity::class.java, "applyAccount", "applyAccount()V", 6).invoke()
    }

    companion object {
        const val DEFAULT_FLAGS = 0

        /** Read (and not used) by the speech result path in app.dispatch.CallbackAdapter. */
        const val counter = 0
    }
}
