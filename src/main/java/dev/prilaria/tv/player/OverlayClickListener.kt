/*
 * Handles clicks on the player's control overlay; each listener carries a fixed action code that
 * picks one branch of onClick. Every branch reaches the player through
 * presenter.playerSession.player. The sheet branches go through its nextUpController, whose
 * overlays host, playerLayer buttons and actions supply each sheet, its anchor and its callbacks.
 * The quality and chapter sheets set menuShown to true before opening, and the quality and queue
 * sheets are stored back on the controller. The other branches act on the player directly: they
 * replay the current queue index, seek to the live start, stop, or toggle play.
 */
package dev.prilaria.tv.player

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import dev.prilaria.tv.ActionLambda
import dev.prilaria.tv.R
import dev.prilaria.tv.account.AccountMenuAction
import dev.prilaria.tv.browse.ChannelSubscribeController
import dev.prilaria.tv.browse.RatingMenuAction
import dev.prilaria.tv.content.youtube.queueLoader
import dev.prilaria.tv.content.youtube.queueStore
import dev.prilaria.tv.browse.SubscribeState
import dev.prilaria.tv.content.Channel
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.content.channelTitle
import dev.prilaria.tv.content.youtube.YoutubeMappingFunction
import dev.prilaria.tv.focus.FocusScope
import dev.prilaria.tv.focus.setColumn
import dev.prilaria.tv.settings.OptionSheet
import dev.prilaria.tv.ui.FadeInterpolator
import dev.prilaria.tv.ui.ScaleFocusListener
import dev.prilaria.tv.ui.TvSwitch
import menus.ActionMenuHandle
import sheets.MenuSheets

/**
 * The action code is fixed at construction; 0 to 9 have their own branches and any other value
 * falls through to the play toggle in else.
 */
class OverlayClickListener(val presenter: ControlsOverlay, val action: Int) : View.OnClickListener {

    override fun onClick(view: View) {

        when (action) {
            0 -> {
                val player = presenter.playerSession.player
                val p = player.getCurrentQueueItem()
                // Replays from the queue's current index only when a queue item exists and reports
                // a current item; a null queue short-circuits through the safe call and the click
                // does nothing.
                if (p?.currentItem() != null) player.playAt(p.getCurrentIndex())
            }
            1 -> {
                val menus = presenter.playerSession.player.nextUpController
                // The current quality is read before menuShown is set, and optionFor maps it to
                // the entry the sheet preselects.
                val quality = menus.actions.currentQuality()
                menus.menuShown = true
                val overlays = menus.overlays
                val anchor = menus.playerLayer.qualityButton
                val title = menus.context.getString(R.string.player_quality)
                val options = menus.qualityOptions
                val qualities = options.availableQualities()
                val selected = options.optionFor(quality)
                // checkNotNull throws IllegalStateException if showOptions returns null, so
                // qualitySheet is never assigned null here.
                menus.qualitySheet = checkNotNull(
                    OptionSheet.showOptions(
                        overlays,
                        anchor,
                        title,
                        qualities,
                        selected,
                        PlayerOverlayActions(menus, 3),
                        options::qualityLabel,
                        options::qualityTag,
                        PlayerCallback(menus, 0),
                        menus.actions::chooseQuality
                    )
                )
            }
            2 -> {
                presenter.playerSession.player.nextUpController.showSettings()
            }
            3 -> {
                val session = presenter.playerSession
                // Unlike the other sheets, the caption picker is anchored to the presenter's
                // captionsButton rather than a playerLayer button.
                val opener = presenter.captionsButton
                session.player.nextUpController.showCaptionPicker(opener)
            }
            4 -> {
                val menus = presenter.playerSession.player.nextUpController
                val engine = menus.actions.player.getPlayer()
                // Chapters open only with an engine, a non-empty chapter list and a seekable
                // stream; otherwise the click is ignored.
                if (engine != null) {
                    val chapters = menus.playbackState.chapters
                    if (chapters.isNotEmpty() && menus.seekController.isSeekable()) {
                        val position = engine.currentPosition
                        // Last chapter that starts at or before the playback position.
                        val last = chapters.indexOfLast { it.startMs <= position }
                        // indexOfLast gives -1 when every chapter starts after the position, so
                        // the first chapter is used. Example: starts 0, 60000, 120000 at position
                        // 90000 give index 1; starts 5000, 60000 at position 2000 give -1, which
                        // becomes 0.
                        val current = chapters[if (last < 0) 0 else last]
                        menus.menuShown = true
                        val overlays = menus.overlays
                        val anchor = menus.playerLayer.chaptersButton
                        val title = menus.context.getString(R.string.player_chapters)
                        val label = ChapterTextFunction(1)
                        val detail = ChapterTextFunction(2)
                        val select = PlayerOverlayActions(menus, 9)
                        val dismiss = PlayerCallback(menus, 3)
                        val mapping = YoutubeMappingFunction(29)
                        // The chapters themselves are the options, with the current one
                        // preselected; the returned sheet is not kept.
                        OptionSheet.showOptions(overlays, anchor, title, chapters, current, select, label, mapping, detail, dismiss)
                    }
                }
            }
            5 -> {
                val menus = presenter.playerSession.player.nextUpController
                val queue = menus.actions.player.getCurrentQueueItem()
                if (queue != null) {
                    val overlays = menus.overlays
                    val anchor = menus.playerLayer.queueButton
                    val current = QueueItemAction(queue, 0)
                    val repository = menus.repository
                    // The opened sheet is stored in queuePanel; the three QueueItemAction values
                    // wrap the same queue and differ only by their code.
                    menus.queuePanel = MenuSheets.showQueueSheet(
                        overlays,
                        anchor,
                        current,
                        repository.queueLoader,
                        repository.queueStore,
                        QueueItemAction(queue, 1),
                        QueueItemAction(queue, 2),
                        ActionLambda(8, queue, menus),
                        PlayerOverlayActions(menus, 2),
                        QueueSelectionAction(queue, menus)
                    )
                    (menus.queuePanel as QueueAdapter).reload = QueueItemAction(queue, 1)
                }
            }
            6 -> {
                val menus = presenter.playerSession.player.nextUpController
                val seekController = menus.seekController
                val layer = menus.playerLayer
                val actions = menus.actions
                val player = actions.player
                val queue = player.getCurrentQueueItem()
                if (queue != null) {
                    queue.refresh()
                    // The more menu needs a queue item with a non-null video; refresh runs before
                    // the video is read, and a null video skips the menu.
                    val video = queue.video as Video?
                    if (video != null) {
                        val channelId = video.channelId
                        val live = actions.isLive()
                        val overlays = menus.overlays
                        val opener = layer.moreButton
                        val seekable = seekController.isSeekable()
                        val restart = actions::restart
                        val minimize = actions::minimize
                        val pickSleep = menus::pickSleep
                        // Live streams get no repeat toggle.
                        val repeatSingle: Boolean? = if (live) null else player.repeatSingle
                        val setRepeatSingle = actions::setRepeatSingle
                        val subtitle = layer.titleView.text
                        val menuBuilder = menus.menuBuilder
                        // These optional rows are collected here but appended last, after restart,
                        // rating, watch later, save, subscribe, minimize, sleep and the repeat
                        // toggle.
                        val items = buildList<MenuItem> {
                            if (live) {
                                add(MenuItem(R.string.player_live_chat, R.drawable.ic_comments, VideoMenuAction(menus, video, 2)))
                            }
                            // With no engine the duration is 0, so no non-negative highlight
                            // passes. Example: duration 300000 keeps highlights at 10000 and
                            // 250000 but not 400000; one survivor is enough to add the row.
                            val duration = player.getPlayer()?.duration ?: 0L
                            if (seekController.isSeekable() && menus.playbackState.highlights.any { it.toLong() < duration }) {
                                add(MenuItem(R.string.player_highlights, R.drawable.ic_chapters, menus::pickHighlight))
                            }
                            // A non-null audioOnly offers going back to the picture; otherwise
                            // listen-only appears only when audioOnlyStream exists, and scale and
                            // subtitle style are always added.
                            if (player.audioOnly != null) {
                                add(MenuItem(R.string.player_show_picture, R.drawable.ic_fullscreen, VideoMenuAction(menus, video, 0)))
                            } else {
                                if (player.audioOnlyStream() != null) {
                                    add(MenuItem(R.string.player_listen_only, R.drawable.ic_audio_track, VideoMenuAction(menus, video, 1)))
                                }
                                add(MenuItem(R.string.player_scale, R.drawable.ic_fullscreen, menus::pickScale))
                                add(MenuItem(R.string.player_subtitle_style, R.drawable.ic_subtitles, menus::pickCaptionStyle))
                            }
                            add(MenuItem(R.string.player_stats, R.drawable.ic_info, PlayerOverlayActions(menus, 1)))
                        }

                        val context = overlays.context
                        val inflater = LayoutInflater.from(context)
                        // Inflated without attaching; the panel enters the view tree only when
                        // overlays.show runs at the end of this branch.
                        val panel = inflater.inflate(R.layout.view_card_menu, overlays, false)
                        panel.findViewById<TextView>(R.id.title).setText(R.string.player_more)
                        panel.findViewById<TextView>(R.id.subtitle).text = subtitle
                        val scope = panel.findViewById<FocusScope>(R.id.options)
                        scope.setColumn(true)
                        scope.setClipChildren(false)
                        scope.setClipToPadding(false)
                        if (seekable) {
                            MenuSheets.addAction(inflater, scope, overlays, panel, R.string.menu_from_start, R.drawable.ic_from_start, restart)
                        }
                        val scopeInflater = LayoutInflater.from(scope.context)
                        val scopeContext = scope.context
                        val dismissMenu = MenuDismissAction(menuBuilder, panel, 1)
                        // observeVideo returns the existing binding for the same video id, so
                        // ratings load only when they are not loaded yet.
                        val ratings = menuBuilder.observeVideo(video)
                        if (!ratings.isLoaded()) {
                            ratings.load()
                        }
                        // The rating row starts with no icon and an empty label; it is handed to
                        // the AccountMenuAction built below, which is called once both account
                        // rows exist.
                        val ratingRow = MenuBuilder.addMenuItem(
                            scopeInflater, scope, 0, "",
                            RatingMenuAction(dismissMenu, ratings, menuBuilder, opener, 6)
                        )
                        val watchLater = scopeContext.getString(R.string.menu_watch_later)
                        MenuBuilder.addMenuItem(
                            scopeInflater, scope, R.drawable.ic_watch_later, watchLater,
                            PlaylistMenuAction(dismissMenu, menuBuilder, video, opener, 0)
                        )
                        val save = scopeContext.getString(R.string.menu_save)
                        MenuBuilder.addMenuItem(
                            scopeInflater, scope, R.drawable.ic_save, save,
                            PlaylistMenuAction(dismissMenu, menuBuilder, video, opener, 1)
                        )

                        // Reuse the subscribe loader while it is still for the same channel.
                        val loader: ChannelSubscribeController?
                        if (channelId.isBlank()) {
                            loader = null
                        } else {
                            // menuBuilder.videoId holds the channel id the cached loader was built
                            // for; a loader for any other id is not reused.
                            val cached = menuBuilder.loader?.takeIf { menuBuilder.videoId == channelId }
                            if (cached != null) {
                                // A reused loader still in UNKNOWN state is refreshed again; any
                                // other state is kept.
                                if (cached.state == SubscribeState.UNKNOWN) {
                                    cached.refresh()
                                }
                                loader = cached
                            } else {
                                // The old loader is released before replacement, and the channel
                                // id is recorded so the next open can match it.
                                menuBuilder.loader?.release()
                                menuBuilder.videoId = channelId
                                val created = ChannelSubscribeController(
                                    menuBuilder.repository,
                                    menuBuilder.actions,
                                    Channel(channelId, video.channelTitle, null),
                                    SubscribeStateListener(menuBuilder, 0)
                                )
                                menuBuilder.loader = created
                                created.refresh()
                                loader = created
                            }
                        }
                        val subscribeRow = if (loader != null) {
                            MenuBuilder.addMenuItem(
                                scopeInflater, scope, 0, "",
                                AccountMenuAction(dismissMenu, loader, menuBuilder, opener, scopeContext, video)
                            )
                        } else {
                            null
                        }
                        // refreshRows gets the ratings binding and both rows, the subscribe row
                        // possibly null, and is stored on overlayHandle with the panel and video
                        // id before its first call.
                        val refreshRows = AccountMenuAction(ratings, menuBuilder, ratingRow, scopeContext, video, subscribeRow)
                        menuBuilder.overlayHandle = ActionMenuHandle(panel, video.id, refreshRows)
                        refreshRows()

                        MenuSheets.addAction(inflater, scope, overlays, panel, R.string.player_minimize, R.drawable.ic_mini_player, minimize)
                        MenuSheets.addAction(inflater, scope, overlays, panel, R.string.player_sleep, R.drawable.ic_sleep_timer, pickSleep)
                        if (repeatSingle != null) {
                            // Built by hand because it adds a TvSwitch after the label; it still
                            // uses item_menu with the same fade and 1.02 focus scale as the other
                            // rows.
                            val layout = inflater.inflate(R.layout.item_menu, scope, false) as LinearLayout
                            FadeInterpolator.attach(layout)
                            layout.onFocusChangeListener = ScaleFocusListener(layout.onFocusChangeListener, 1.02f)
                            layout.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_replay)
                            val label = layout.findViewById<TextView>(R.id.label)
                            label.setText(R.string.player_repeat_single)
                            // Weight 1 with zero width lets the label fill the row so the switch
                            // sits at its end. Dips become pixels by density: at 2.0 the 12dp gap
                            // is 24px and the 40x22dp switch is 80x44px.
                            val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)
                            val gap = 12f
                            params.marginStart = (context.resources.displayMetrics.density * gap).toInt()
                            label.layoutParams = params
                            val density = context.resources.displayMetrics.density
                            val toggle = TvSwitch(context, null)
                            toggle.id = R.id.toggle
                            toggle.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                            toggle.setChecked(repeatSingle, false)
                            val toggleParams = LinearLayout.LayoutParams((40 * density).toInt(), (22 * density).toInt())
                            toggleParams.marginStart = (gap * density).toInt()
                            layout.addView(toggle, toggleParams)
                            // Clicks land on the row, not on the switch, which is hidden from
                            // accessibility; SwitchClickListener gets the toggle and
                            // setRepeatSingle.
                            layout.setOnClickListener(SwitchClickListener(overlays, panel, toggle, setRepeatSingle))
                            scope.addView(layout)
                        }
                        for (item in items) {
                            MenuSheets.addAction(inflater, scope, overlays, panel, item.labelRes, item.iconRes, item.action)
                        }
                        // Shown anchored to the more button with focus on the first row of scope;
                        // this dismiss action uses code 0 while the rows use code 1.
                        overlays.show(panel, opener, InitialFocus(scope, 0), MenuDismissAction(menuBuilder, panel, 0))
                    }
                }
            }
            7 -> {
                val player = presenter.playerSession.player
                val engine = player.getPlayer()
                val seekController = player.seekController
                if (engine != null) {
                    val liveStart: Long? = seekController.getLiveStartMs(engine, seekController.isSeekable())
                    // A null live start means there is nothing to seek to, and the click is
                    // ignored.
                    if (liveStart != null) {
                        seekController.seekAndReveal(liveStart)
                    }
                }
            }
            8 -> {
                presenter.playerSession.player.stopPlayback()
            }
            9 -> {
                val player = presenter.playerSession.player
                val p = player.getCurrentQueueItem()
                // Same replay as the first branch: the current index plays only when a queue item
                // with a current item exists.
                if (p?.currentItem() != null) player.playAt(p.getCurrentIndex())
            }
            else -> {
                // Play/pause toggle; restarts playback when the video has ended.
                val player = presenter.playerSession.player
                if (player.ended) {
                    player.restartPlayback()
                } else {
                    val engine = player.getPlayer()
                    // ended wins over this path; with no engine the click does nothing,
                    // otherwise playing is set to the opposite of engine.playWhenReady.
                    if (engine != null) player.setPlaying(!engine.playWhenReady)
                }
            }
        }
    }
}
