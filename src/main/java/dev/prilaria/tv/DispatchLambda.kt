/*
 * Bundles many small single-argument callbacks into one function object, so one class can serve as
 * a locale applier, result handler, view predicate, settings updater and more. Each instance holds
 * a fixed caseIndex and one captured object, and every call to invoke goes to the same branch,
 * which casts captured and input to the types that branch expects. Branches either change state on
 * the captured object and return Unit, or compute a value (a Boolean, a String, or a new
 * PlaybackDefaults). Nothing is shared between branches except the class itself, so instances are
 * independent of one another.
 */
package dev.prilaria.tv

import android.os.SystemClock
import android.view.View
import com.dortevo.googlecommon.common.locale.LocaleManager
import com.dortevo.googlecommon.service.oauth.YouTubeAccount
import dev.prilaria.tv.browse.ChannelAboutController
import dev.prilaria.tv.browse.FeedGridController
import dev.prilaria.tv.browse.PlaylistOptions
import dev.prilaria.tv.browse.SaveToPlaylistPresenter
import dev.prilaria.tv.browse.VideoGrid
import dev.prilaria.tv.content.ChannelAbout
import dev.prilaria.tv.content.ConnectionState
import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.ItemsState
import dev.prilaria.tv.content.ListPair
import dev.prilaria.tv.content.LoadState
import dev.prilaria.tv.content.LoadState2
import dev.prilaria.tv.content.NetworkChange
import dev.prilaria.tv.content.PhoneCastStatus
import dev.prilaria.tv.content.PlaybackController
import dev.prilaria.tv.content.PlaylistChoice
import dev.prilaria.tv.content.youtube.TaskRunnable2
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.content.youtube.YouTubeHistoryService
import dev.prilaria.tv.content.youtube.YouTubeStreamSource
import dev.prilaria.tv.player.DisplayMode
import dev.prilaria.tv.player.MultiActionCallback
import dev.prilaria.tv.player.PlayerSettingsMenu
import dev.prilaria.tv.search.ChannelChoice
import dev.prilaria.tv.search.SearchPage
import dev.prilaria.tv.search.SearchTerm
import dev.prilaria.tv.settings.AudioTrackSetting
import dev.prilaria.tv.settings.EffectiveContentLocale
import dev.prilaria.tv.settings.HdrPreference
import dev.prilaria.tv.settings.IndexProvider
import dev.prilaria.tv.settings.PlaybackDefaults
import dev.prilaria.tv.settings.PrefsChoice
import dev.prilaria.tv.settings.SettingsChoice
import dev.prilaria.tv.settings.SettingsEvent
import dev.prilaria.tv.settings.SettingsLabel
import dev.prilaria.tv.settings.SettingsOption
import dev.prilaria.tv.settings.SettingsScreenState
import dev.prilaria.tv.settings.SettingsSelector
import dev.prilaria.tv.settings.SettingsToggle
import dev.prilaria.tv.settings.ThemeOption
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.update.UpdateManager2
import dev.prilaria.tv.account.SignInPage
import dev.prilaria.tv.account.SignInResultHandler

// Several single-argument lambdas in one class; caseIndex selects the body to run.
class DispatchLambda(val caseIndex: Int, val captured: Any?) : (Any?) -> Any? {
    /**
     * Casts are unchecked against caseIndex: pairing an index with the wrong captured or input
     * type throws ClassCastException inside the branch, and the generic casts to Result, List and
     * function types are erased, so a wrong element type only fails later when the value is used.
     */
    override fun invoke(input: Any?): Any? {
        // Branches with nothing to report return this Unit, so callers typed as returning Unit
        // still get a value through the Any? signature.
        val unit = Unit
        when (caseIndex) {
            0 -> {
                // The captured value must also be a YouTubeContentRepository, or the cast below
                // throws before the locale is applied; language and region then go to the
                // LocaleManager singleton, so the change is process-wide.
                val loadState = captured as LoadState
                val locale = input as EffectiveContentLocale
                val language = locale.language
                val region = locale.region
                loadState as YouTubeContentRepository
                val manager = LocaleManager.instance()
                manager.setLanguage(language)
                manager.setCountry(region)
                return unit
            }
            1 -> {
                val controller = captured as ChannelAboutController
                val result = input as Result<*>
                // channelPage is cleared before the result is looked at, so it is null after both
                // success and failure.
                controller.channelPage = null
                if (result.exceptionOrNull() == null) {
                    controller.channelInfo = result.getOrNull() as ChannelAbout
                } else {
                    controller.loading = true
                }
                // Any pending update runs after channelInfo or loading is set, so it sees the new
                // state.
                val pendingRun = controller.pendingUpdate
                if (pendingRun != null) {
                    pendingRun.invoke()
                }
                return unit
            }
            2 -> {
                val feed = captured as FeedGridController
                val index = input as Int
                // Nothing changes when no feed is current; otherwise the label is re-read from the
                // feed's source for the new index.
                val browseFeed = feed.currentFeed
                if (browseFeed != null) {
                    browseFeed.selected = index
                    browseFeed.label = browseFeed.source.labelAt(index)
                }
                return unit
            }
            3 -> {
                val page = captured as SignInPage
                val code = input as String
                val feed = page.qrFrame as FeedGridController
                // Identity check: the code is only focused while the QR view object itself is the
                // panel's current feed.
                if (feed.currentFeed === page.qrView) {
                    feed.focusItemById(code)
                }
                return unit
            }
            4 -> {
                val options = captured as PlaylistOptions
                val state = input as ItemsState
                val view = options.opener
                val status = state.status
                // loadRequested is kept while a load or append is in flight and cleared for every
                // other status.
                if (status != LoadState2.LOADING && status != LoadState2.APPENDING) {
                    options.loadRequested = false
                }
                val dismissRun = options.dismissTask
                // Removing before posting leaves at most one queued copy of dismissTask on the
                // opener view.
                view.removeCallbacks(dismissRun)
                view.post(dismissRun)
                return unit
            }
            5 -> {
                val presenter = captured as SaveToPlaylistPresenter
                val outcome = input as Result<*>
                presenter.pendingRequest = null
                val currentAccount = presenter.repository.accountStore.current()
                // If the account changed while the request ran, or no account is signed in and the
                // ids differ, the popup is dismissed and the result is dropped.
                if (currentAccount?.id != presenter.selectedChannelId) {
                    presenter.popupPresenter.dismiss()
                } else {
                    val error = outcome.exceptionOrNull()
                    if (error == null) {
                        presenter.playlists = outcome.getOrNull() as List<PlaylistChoice>
                    } else {
                        // Failures that are not a ContentException, or carry a null errorType, are
                        // recorded as ErrorKind.UNAVAILABLE.
                        presenter.saveError = (error as? ContentException)?.errorType ?: ErrorKind.UNAVAILABLE
                    }
                    // Focus goes to the retry control when an error is set, else to the first
                    // playlist's id, and to NEW_TAG when the list is null or empty.
                    val focusTag: Any? = if (presenter.saveError != null) {
                        SaveToPlaylistPresenter.RETRY_TAG
                    } else {
                        val first = presenter.playlists?.firstOrNull()
                        if (first != null) first.id else SaveToPlaylistPresenter.NEW_TAG
                    }
                    presenter.render(focusTag)
                }
                return unit
            }
            6 -> {
                val grid = captured as VideoGrid
                val change = input as NetworkChange
                // The back action runs only for a RESTORED change while the grid is shown; other
                // changes are ignored.
                if (change == NetworkChange.RESTORED && grid.isShown) {
                    val backAction = grid.onNetworkBack
                    backAction?.invoke()
                }
                return unit
            }
            7 -> {
                val account = captured as YouTubeAccount
                val other = input as YouTubeAccount
                // Uses equals, not identity, so two distinct account objects can match.
                return account == other
            }
            8 -> {
                val handler = captured as SignInResultHandler
                val url = input as String
                handler.invoke(url)
                return unit
            }
            9 -> {
                val service = captured as YouTubeHistoryService
                service.refreshJob = null
                // The input is ignored. elapsedRealtime is a monotonic clock counted from boot, so
                // the stored time is 5000 ms after this call and is not affected by wall-clock
                // changes.
                service.lastRefreshTime = SystemClock.elapsedRealtime() + 5000L
                return unit
            }
            10 -> {
                val callback = captured as MultiActionCallback
                val loadResult = input as Result<*>
                // A failed load maps to ListPair.EMPTY; a successful one passes its value through
                // unchanged, which may be null.
                val args = if (loadResult.isFailure) {
                    ListPair.EMPTY
                } else {
                    loadResult.getOrNull()
                }
                callback.invoke(args)
                return unit
            }
            11 -> {
                val source = captured as YouTubeStreamSource
                val inputLambda = input as () -> Unit
                // The lambda is not run here; it is wrapped and queued on the source's handler, so
                // it runs later on that handler's thread.
                source.mainHandler.post(TaskRunnable2(inputLambda, 0))
                return unit
            }
            12 -> {
                val menu = captured as PlayerSettingsMenu
                val track = input as AudioTrackSetting
                // Returns the localized label text for the track's string resource.
                val str = menu.context.getString(track.labelRes)
                return str
            }
            13 -> {
                val mode = captured as DisplayMode
                val otherMode = input as DisplayMode
                val width = otherMode.width
                // Only width and height are compared, so modes that share a size match even if
                // they differ in other ways; for example 1920x1080 matches 1920x1080, but
                // 1920x1080 against 1280x720 gives false.
                return if (width != mode.width || otherMode.height != mode.height) false else true
            }
            14 -> {
                val page = captured as SearchPage
                val query = input as String?
                if (query != null) {
                    page.focusTerm = null
                    page.submitQuery(query)
                }
                return unit
            }
            15 -> {
                val view = input as View
                val capture = captured
                var result = false
                // A SearchTerm matches a view whose tag is a SearchTerm with the same history
                // value. A ChannelChoice matches any view tagged with a ChannelChoice, whatever
                // its contents. Any other captured type gives false.
                if (capture is SearchTerm) {
                    val obj = view.tag as? SearchTerm
                    if (obj != null && obj.history == capture.history) result = true
                } else if (capture is ChannelChoice) {
                    result = view.tag is ChannelChoice
                }
                return result
            }
            16 -> {
                val state = captured as SettingsScreenState
                // The input is ignored; the call only runs the state's extras function.
                state.extras?.invoke()
                return unit
            }
            17 -> {
                val manager = captured as UpdateManager2
                val flag = input as Boolean
                // apply writes the flag in the background without blocking; the scheduling below
                // does not wait for the write.
                manager.prefs.edit()
                    .putBoolean("auto_check", flag)
                    .apply()
                // Turning the flag on schedules the auto-check, and turning it off removes any
                // pending autoCheckTask from rootView.
                if (flag) manager.scheduleAutoCheck()
                else manager.rootView.removeCallbacks(manager.autoCheckTask)
                return unit
            }
            18 -> {
                val list = captured as List<String>
                val label = input as String
                // Exact, case-sensitive membership test on the captured list.
                return list.contains(label)
            }
            19 -> {
                val host = captured as OverlayHost
                val provider = input as IndexProvider
                // getIndex supplies a string resource id, which is resolved in the host's context.
                val str = host.context.getString(provider.getIndex())
                return str
            }
            20 -> {
                val controller = captured as PlaybackController
                val connection = controller.currentConnection
                // Restart lounge pairing only while a YouTube connection is the current one
                if (connection != null && controller.isYoutube(connection)) {
                    val ytSession = controller.youtubeSession
                    if (ytSession != null) {
                        // Nothing happens unless the session has started. When it has, state is
                        // cleared first, then pairing restarts on whichever path fits.
                        if (ytSession.started) {
                            ytSession.state = null
                            val loungeConn = ytSession.manager
                            // An existing lounge manager only needs a fresh pairing code; without
                            // one, a full pairing restart follows.
                            if (loungeConn != null) {
                                loungeConn.requestPairingCode()
                            } else {
                                // The queued reconnect is cancelled before startPairing so it
                                // cannot run alongside the new attempt, and the retry delay is
                                // reset to 1000 ms.
                                ytSession.loungeService.mainHandler.removeCallbacks(ytSession.reconnectTask)
                                ytSession.retryDelayMs = 1000L
                                ytSession.onStatus(PhoneCastStatus(ConnectionState.CONNECTING))
                                ytSession.startPairing()
                            }
                        }
                    }
                }
                return unit
            }
            21 -> {
                val choice = captured as PrefsChoice
                val defaults = input as PlaybackDefaults
                // Each settings branch from here on returns a copy of the input defaults with only
                // one field replaced by the captured value, and does not modify the input object;
                // this one replaces subtitleSize.
                return defaults.copy(subtitleSize = choice)
            }
            22 -> {
                val selector = captured as SettingsSelector
                val defaults = input as PlaybackDefaults
                return defaults.copy(bufferAhead = selector)
            }
            23 -> {
                val event = captured as SettingsEvent
                val defaults = input as PlaybackDefaults
                return defaults.copy(subtitleBackground = event)
            }
            24 -> {
                val option = captured as SettingsOption
                val defaults = input as PlaybackDefaults
                return defaults.copy(seekStep = option)
            }
            25 -> {
                val preference = captured as HdrPreference
                val defaults = input as PlaybackDefaults
                return defaults.copy(hdrPreference = preference)
            }
            26 -> {
                val choice = captured as SettingsChoice
                val defaults = input as PlaybackDefaults
                return defaults.copy(startBuffer = choice)
            }
            27 -> {
                val choice = captured as SettingsLabel
                val defaults = input as PlaybackDefaults
                return defaults.copy(frameRateMatch = choice)
            }
            28 -> {
                val toggle = captured as SettingsToggle
                val defaults = input as PlaybackDefaults
                return defaults.copy(backBuffer = toggle)
            }
            else -> {
                val option = captured as ThemeOption
                val defaults = input as PlaybackDefaults
                // Reached for every caseIndex outside 0 to 28, including negative values, so any
                // such index is treated as a quality update.
                return defaults.copy(quality = option)
            }
        }
    }
}

