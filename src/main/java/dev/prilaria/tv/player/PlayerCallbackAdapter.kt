/*
 * A single function object stands in for sixteen different one-argument callbacks. The integer
 * kind picks the branch, and both the argument and the bound receiver are cast to whatever types
 * that branch expects. A kind paired with the wrong receiver or argument type fails at the cast.
 * Side-effect branches return Unit so every path yields an Any? result. Branch 6 returns a Boolean
 * that tells the caller whether a remote key was consumed.
 */
package dev.prilaria.tv.player

import android.view.KeyEvent
import android.view.View
import dev.prilaria.tv.CrashCode
import dev.prilaria.tv.R
import dev.prilaria.tv.browse.Canceller
import dev.prilaria.tv.browse.VideoActionMenus
import dev.prilaria.tv.content.ContentPair
import dev.prilaria.tv.content.FeatureFilter
import dev.prilaria.tv.content.SearchFilter
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.search.FilterMenu
import dev.prilaria.tv.search.SearchPage2
import dev.prilaria.tv.search.emptyState
import dev.prilaria.tv.search.resultsGrid
import dev.prilaria.tv.settings.LocaleNames
import dev.prilaria.tv.settings.SettingsScreenState
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.ui.RowSheet
import dev.prilaria.tv.ui.UiHelper
import dev.prilaria.tv.update.UpdateManager2

/**
 * Single-argument callback bound to [receiver]; [kind] selects which member it forwards to.
 */
class PlayerCallbackAdapter(private val kind: Int, private val receiver: Any?) : (Any?) -> Any? {

    /**
     * The kind is fixed at construction, so one instance always runs the same branch. Any kind
     * outside 0 to 15, negatives included, reaches the final branch, which treats the argument as
     * a Throwable.
     */
    override fun invoke(arg: Any?): Any? {
        return when (kind) {
            0 -> {
                val quality = arg as VideoQuality?
                val selector = receiver as TrackSelector
                // Only a non-null quality with hdr set gets the HDR label; every other quality,
                // and null, yields null.
                if (quality != null && quality.hdr) selector.context.getString(R.string.player_quality_hdr) else null
            }
            1 -> {
                val quality = arg as VideoQuality?
                (receiver as PlayerSelections).onSelectionChanged(quality)
                Unit
            }
            2 -> {
                val item = arg as ImageLoader?
                (receiver as TrackSelector).getSubtitleLabel(item)
            }
            3 -> {
                val item = arg as ImageLoader?
                (receiver as PlayerSelections).applyFilter(item)
                Unit
            }
            4 -> {
                // A null argument fails this cast, because the branch needs a real Boolean.
                val booleanValue = arg as Boolean
                val session = (receiver as PlayerSelections).session
                session.loopAllowed = booleanValue
                // Enabling loop clears the pending advance before the countdown is recomputed, so
                // the countdown reads the updated session state.
                if (booleanValue) {
                    session.clearAdvance()
                }
                PlaybackController.updateUpNextCountdown(session)
                Unit
            }
            5 -> {
                // Any boxed numeric type is accepted, and toInt truncates, so 2.9 plays index 2.
                val intValue = (arg as Number).toInt()
                (receiver as PlayerSelections).session.playAt(intValue)
                Unit
            }
            // Remote key handling: 19-22 are the D-pad directions, 23/66/160 are the select/enter keys.
            6 -> run {
                val event = arg as KeyEvent
                val keys = receiver as KeyHandler
                val suggestions = keys.suggestions
                val seek = keys.seek
                val seekState = seek.seekState as SeekState
                val controls = keys.controls
                val session = keys.selections.session
                // Returning false leaves the key unconsumed, so other handlers get it while
                // controls can't show, a panel is open, or playback has failed.
                if (!session.canShowControls() || keys.overlays.hasPanel() || session.failed) return@run false
                // Only ACTION_DOWN counts as a press; every other action is handled as a release.
                val down = event.action == 0
                val mode = controls.controlsState
                val seekBar = controls.seekBar
                if (mode == ControlsMode.FULL) {
                    // In full mode every press restarts the auto-hide timer, so the controls stay
                    // up while the user is navigating.
                    if (down) controls.scheduleAutoHide()
                    if ((event.keyCode == 21 || event.keyCode == 22) && seekBar.isFocused) {
                        // The flag is true only for right, which seek treats as the forward
                        // direction.
                        seek.handleSeekKey(event, event.keyCode == 22)
                    } else if ((event.keyCode == 23 || event.keyCode == 66 || event.keyCode == 160) && seekBar.isFocused) {
                        // Select acts on release and not on a cancelled release, so holding the
                        // key and its repeats fire nothing. A pending seek target takes precedence
                        // over restart or play toggling.
                        if (!down && !event.isCanceled) {
                            if (seekState.pendingMs != null) {
                                seek.commitSeek()
                            } else if (session.currentVideo != null) {
                                if (session.ended) {
                                    session.restartPlayback()
                                } else {
                                    // Passes the negation of n() to setPlaying; with no player
                                    // nothing happens.
                                    session.getPlayer()?.let { session.setPlaying(!it.playWhenReady) }
                                }
                            }
                        }
                    } else {
                        // Only DOWN pressed while the button row has focus is taken here; other
                        // keys return false so normal focus movement runs.
                        if (event.keyCode != 20 || !controls.buttonScope.hasFocus()) return@run false
                        // A repeat count of 0 makes a held key act once rather than on every
                        // auto-repeat.
                        if (down && event.repeatCount == 0) {
                            if (session.ended) {
                                suggestions.open()
                            } else {
                                PlayerControls2.setControlsState(controls, ControlsMode.HIDDEN)
                            }
                        }
                    }
                } else {
                    val keyCode = event.keyCode
                    // The two Enter codes skip the when and fall through to the release handling
                    // below, the same path code 23 reaches through its empty branch.
                    if (keyCode != 66 && keyCode != 160) {
                        when (keyCode) {
                            19 -> {
                                if (down && event.repeatCount == 0) {
                                    PlayerControls2.setControlsState(controls, ControlsMode.FULL)
                                }
                                return@run true
                            }
                            20 -> {
                                // Controls open only if open() on suggestions returns false, so an
                                // available suggestions panel wins over the controls.
                                if (down && event.repeatCount == 0 && !suggestions.open()) {
                                    PlayerControls2.setControlsState(controls, ControlsMode.FULL)
                                }
                                return@run true
                            }
                            21, 22 -> {
                                // Left and right seek directly in this mode without first showing
                                // the full controls.
                                seek.handleSeekKey(event, event.keyCode == 22)
                                return@run true
                            }
                            23 -> {}
                            else -> return@run false
                        }
                    }
                    // Release priority is: commit a pending seek, then restart an ended video,
                    // then skip the active segment, then jump to the current queue index while a
                    // seek preview shows, and otherwise toggle play.
                    if (!down && !event.isCanceled) {
                        if (seekState.pendingMs != null) {
                            seek.commitSeek()
                        } else if (session.currentVideo != null) {
                            val segments = keys.segments
                            val activeSegment = segments.activeSegment
                            if (session.ended) {
                                session.restartPlayback()
                            } else if (activeSegment != null) {
                                segments.skipSegment(activeSegment)
                            } else if (controls.seekPreview.value != null) {
                                val queueItem = session.getCurrentQueueItem()
                                if (queueItem != null) session.playAt(queueItem.currentIndex)
                            } else {
                                session.getPlayer()?.let { session.setPlaying(!it.playWhenReady) }
                            }
                        }
                    }
                }
                // Every path that reaches here consumes the key.
                true
            }
            7 -> {
                val item = arg as MediaItem2
                (receiver as PlaybackController).handleCommand(item)
                Unit
            }
            8 -> {
                val videoId = arg as String
                val controller = receiver as PlaybackController
                val queueItem = controller.getCurrentQueueItem()
                if (queueItem != null) {
                    // refreshIndex runs before current is read. A callback for an id that is no
                    // longer the current video then changes nothing.
                    queueItem.refreshIndex()
                    val video = (queueItem.current as Video?)?.takeIf { it.id == videoId }
                    if (video != null) {
                        val title = controller.repository.titleResolver.resolve(video).title
                        controller.controls.titleView.setText(title)
                        val player = controller.getPlayer()
                        if (player != null) {
                            // The title view updates even without a player; the branded title is
                            // applied only when one exists.
                            controller.trackSelector.applyBrandedTitle(player, video.id, title)
                        }
                    }
                }
                Unit
            }
            9 -> {
                @Suppress("UNCHECKED_CAST")
                val listener = arg as (String, ContentPair, ContentPair) -> Unit
                val menus = receiver as VideoActionMenus
                menus.listeners.add(listener)
                // The listener is added first, and the returned Canceller is built from the same
                // menus and listener with kind 2.
                Canceller(2, menus, listener)
            }
            10 -> {
                val filter = arg as FeatureFilter
                (receiver as FilterMenu).featureLabel2(filter)
            }
            11 -> {
                val filter = arg as SearchFilter
                val page = receiver as SearchPage2
                page.filter = filter
                val emptyState = page.emptyState
                val defaultFilter = SearchFilter.DEFAULT
                // The default filter selects the plain empty-state texts, and any other filter
                // selects the filtered variants.
                emptyState.spanCount = if (filter == defaultFilter) R.string.search_empty else R.string.search_filtered_empty
                emptyState.rowCount = if (filter == defaultFilter) R.string.search_empty_hint else R.string.search_filtered_empty_hint
                page.updateFilterButton()
                page.panel.resetFeedState(emptyState)
                val grid = page.resultsGrid
                // The grid returns to the first tab only when another tab is selected, and a
                // missing grid is skipped.
                if (grid != null && grid.selectedIndex != 0) {
                    grid.selectTab(0)
                }
                Unit
            }
            12 -> {
                val view = arg as View
                (receiver as UpdateManager2).checkForUpdates(view)
                Unit
            }
            13 -> {
                val view = arg as View
                val settings = receiver as SettingsScreenState
                val rows = settings.rows
                val context = view.context
                val title = context.getString(R.string.settings_diagnostics)
                val list = settings.crashes.readAll()
                val errors = settings.diagnostics.recentErrors
                // Recent errors become a JSON array, and ms is written only when elapsedMs is
                // non-null. For example, two tokens give
                // [{"client":…,"code":…,"ms":120},{"client":…,"code":…}].
                val playbackJson: String? = if (errors.isEmpty()) {
                    null
                } else {
                    val builder = StringBuilder("[")
                    errors.forEachIndexed { i, item ->
                        val token = item as BinderToken
                        if (i > 0) builder.append(',')
                        builder.append("{\"client\":\"")
                        builder.append(token.client)
                        builder.append("\",\"code\":\"")
                        builder.append(token.code)
                        builder.append('"')
                        val elapsed = token.elapsedMs
                        if (elapsed != null) {
                            val longValue = elapsed.toLong()
                            builder.append(",\"ms\":")
                            builder.append(longValue)
                        }
                        builder.append('}')
                    }
                    builder.append(']').toString()
                }
                // The prefix opens the object but leaves it unclosed; the closing brace is
                // appended once the crash list is known.
                val prefix: String? = if (playbackJson != null) "{\"playback\":" + playbackJson else null
                // Keep the newest crash entries that fit within 1500 characters in total.
                var i = (prefix?.length ?: 1) + 14
                val crashList = ArrayDeque<String>()
                for (entry in list.asReversed()) {
                    i = entry.length + (if (!crashList.isEmpty()) 1 else 0) + i
                    // Breaking instead of skipping keeps the result a contiguous run of the newest
                    // entries. A shorter older entry is never squeezed in after a longer one
                    // fails.
                    if (i > 1500) break
                    // Entries are walked newest first but added at the front, so the kept entries
                    // keep their stored order.
                    crashList.addFirst(entry)
                }
                // No payload exists only when there were no recent errors and no crash entry fit.
                val code: CrashCode? = if (prefix == null && crashList.isEmpty()) {
                    null
                } else {
                    val builder = StringBuilder()
                    builder.append(prefix ?: "{")
                    if (!crashList.isEmpty()) {
                        if (prefix != null) builder.append(',')
                        builder.append("\"crashes\":")
                        builder.append(crashList.joinToString(",", "[", "]"))
                    }
                    val json = builder.append('}').toString()
                    // The count is how many crashes fit in the payload, which can be fewer than
                    // are stored.
                    CrashCode(json, crashList.size)
                }
                // With nothing to export, a plain sheet with the empty message is shown instead of
                // a QR code.
                if (code == null) {
                    val host = rows.overlays
                    val sheet = RowSheet(host, 1)
                    val message = context.getString(R.string.diagnostics_empty)
                    sheet.setContent(title, emptyList(), message = message)
                    sheet.show(view)
                } else {
                    val crashCount = code.crashes
                    val clearLabel = context.getString(R.string.diagnostics_clear_crashes)
                    val clearAction = ClearCrashesAction(6, settings, view)
                    val clearItem = Pair<String, Any>(clearLabel, clearAction)
                    // The clear action is offered whenever any crash is stored, even if none fit
                    // into the payload.
                    val secondary = if (!list.isEmpty()) clearItem else null
                    val crashesText = context.getString(R.string.diagnostics_crashes, crashCount)
                    // The crash summary line is omitted when no crash entry made it into the
                    // payload.
                    val crashSummary = if (crashCount > 0) crashesText else null
                    val host = rows.overlays
                    val payload = code.text
                    val hint = context.getString(R.string.diagnostics_qr_hint)
                    UiHelper.showQrSheet(host, view, title, payload, hint, crashSummary, action = secondary)
                }
                Unit
            }
            14 -> {
                val tag = arg as String?
                (receiver as LocaleNames).normalizeTag(tag)
            }
            15 -> {
                val booleanValue = arg as Boolean
                (receiver as dev.prilaria.tv.content.PlaybackController).setConnected(booleanValue)
                Unit
            }
            else -> {
                // A null argument is passed through to l unchanged.
                val error = arg as Throwable?
                (receiver as (Throwable?) -> Any?).invoke(error)
                Unit
            }
        }
    }
}
