/*
 * Coordinates shared browse behaviour: bindMenuHandlers wires grid adapters to this presenter,
 * card activations open videos or channel pages on the host page stack, and card menus are built
 * as lists of SpanItem rows inflated into an overlay panel. Account-bound edits such as watch
 * later and subscriptions first compare the requested owner with the repository's current account.
 * They then record an in-flight key, so repeated activations for the same pair are dropped while
 * that key is held. Menus and the channel popup share mutable state through Ref holders that their
 * callbacks read after construction.
 */
package dev.prilaria.tv.browse

import android.content.Context
import android.view.View
import app.lifecycle.backpress.ComponentFactory
import app.lifecycle.backpress.TaskDispatcher
import app.dispatch.ComponentHolder
import app.PrefsStore as SettingsStore
import dev.prilaria.tv.DispatchLambda2
import dev.prilaria.tv.MainActivityProvider
import dev.prilaria.tv.R
import dev.prilaria.tv.ReferenceDispatcher
import dev.prilaria.tv.ActionDispatchLambda
import dev.prilaria.tv.ActionLambda
import dev.prilaria.tv.ActionLambda2
import dev.prilaria.tv.DispatchedAction
import dev.prilaria.tv.account.ActionRunner
import dev.prilaria.tv.account.SignInPage
import dev.prilaria.tv.content.Cancellable
import dev.prilaria.tv.content.Channel
import dev.prilaria.tv.content.ContentPair
import dev.prilaria.tv.content.FeedbackRequest
import dev.prilaria.tv.content.FocusMode
import dev.prilaria.tv.content.PanelInfo
import dev.prilaria.tv.content.Playlist
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.content.isVideoId
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.focus.FocusScope
import dev.prilaria.tv.player.ItemRequest
import dev.prilaria.tv.player.PlaybackQueue
import dev.prilaria.tv.player.PlayRequest
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.ui.FadeInterpolator
import dev.prilaria.tv.ui.PlaceholderMenuItem
import dev.prilaria.tv.ui.RowItem
import dev.prilaria.tv.ui.RowSheet
import dev.prilaria.tv.ui.UiHelper
import kotlin.jvm.internal.Ref
import app.socket.ShellHost
import state.WatchState
import prefs.HintStore as SettingsHolder
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashSet
import dev.prilaria.tv.content.youtube.*

/**
 * Shared browse actions: card menus, channel pages, playback requests and
 * watch-later / subscription edits through the repository.
 */
class BrowsePresenter(
    val session: YouTubeContentRepository,
    val progress: WatchState,
    val hostProvider: () -> Any?,
    val playerLauncher: (PlayRequest) -> Unit,
    val queueCheck: (Any?, Any?) -> Any?,
    val menuStore: ComponentHolder
) {
    val pendingActions = LinkedHashSet<Any>()

    // Channel of a video, keyed by videoId, for cards that carry no channel id.
    val cache = ComponentHolder(session)

    /**
     * Receives (videoId, from, to) from notifyVideoMoved in registration order; the set ignores a
     * second add of the same function instance.
     */
    val listeners = LinkedHashSet<(String, ContentPair, ContentPair) -> Unit>()
    val pending = LinkedHashSet<(Any?) -> Unit>()
    val tracked = LinkedHashSet<() -> Unit>()

    // In-flight mutation keys keep rapid double-activation from dispatching duplicate
    // actions before the first one updates repository/menu state.
    val pendingWatchLater = HashSet<Pair<String, String>>()
    /**
     * Keys are (owner, channel token) pairs; while a pair is present, subscribeChannel returns
     * before enqueuing anything for it.
     */
    val pendingSubscriptions = HashSet<Pair<String, String>>()
    /**
     * cancelPending invokes these in insertion order without removing them, so a later call runs
     * the same actions again.
     */
    val disposeActions = LinkedHashSet<() -> Unit>()

    /**
     * Passes suppressRetry false and no row removal, focus lookup or extra section item; since the
     * card is a VideoGridAdapter2, bindMenuHandlers also attaches feed, listing and storyboard
     * preview.
     */
    fun bindVideoCard(card: VideoGridAdapter2) {
        bindMenuHandlers(this, card, false)
    }

    /**
     * Sets only the card binder, building Selection with 1 where bindMenuHandlers passes 0.
     */
    fun bindSectionHandler(section: ControlsMode) {
        section.cardBinder = Selection(this, 1)
    }

    fun openVideo(video: Video) {
        val channel = video.channelId
        // A blank channel id falls back to the cached Channel for this video id; a miss yields "",
        // which the blank check below treats as no id.
        val channelId = if (!channel.isBlank()) {
            channel
        } else {
            val cached = (cache.extra as Map<String, Channel>)[video.id]
            val fallback = cached?.id
            fallback ?: ""
        }
        if (!channelId.isBlank()) {
            openChannelPage(channelId, video.channelName)
            return
        }
        // With no channel id at all, a ChannelPage gets an empty id plus the video id.
        // openChannelPage's duplicate checks ignore blank ids, so this path always pushes.
        val host = hostProvider() as ComponentHolder
        host.pushPage(ChannelPage(session, "", video.channelName, this, video.id))
    }

    /**
     * Example: with stack [Home, ChannelPage A, Details], opening A finds the top is not a channel
     * page, sees A just below it and pops back to A. Opening B instead pushes a new ChannelPage.
     */
    fun openChannelPage(id: String, name: String) {
        val host = hostProvider() as ComponentHolder
        val top = host.getCurrentPage()

        // If we're already viewing this exact channel page, do nothing.
        val alreadyViewing = top is ChannelPage &&
            !top.channelId.isBlank() &&
            top.channelId == id

        if (alreadyViewing) return

        // Toggle behavior: if the previous page is the same channel, pop back instead
        // of pushing a duplicate entry on the stack.
        val stack = (host.state as ShellHost).pages
        // getOrNull yields null when the stack holds fewer than two pages, so a single-page stack
        // always pushes.
        val prev = stack.getOrNull(stack.size - 2)
        val prevChannel = if (prev is ChannelPage) prev else null

        val isSameAsPrevious = prevChannel != null &&
            !prevChannel.channelId.isBlank() && prevChannel.channelId == id

        if (isSameAsPrevious) {
            host.popPage()
            return
        }

        host.pushPage(ChannelPage(session, id, name, this, null))
    }

    /** Pushes the page of a playlist. */
    fun openPlaylist(playlist: Playlist) {
        val host = hostProvider() as ComponentHolder
        host.pushPage(PlaylistPage(session, playlist, this))
    }

    /**
     * Shows the action menu for a video card; [wasSaved] picks which watch-later
     * item it offers.
     */
    fun showCardMenu(
        video: Video,
        view: View,
        wasSaved: Boolean,
        removeRow: Function1<*, *>?,
        section: SpanItem?,
        focusedVideoId: (() -> String?)?
    ) {
        // The hint flag is written only when the stored value is not already true, and null counts
        // as not true. hideMenuHint runs on every menu open.
        val menu = menuStore
        // Remember that the menu has been used and hide its hint.
        val settings = (menu.extra as SettingsHolder).store as SettingsStore
        val retired = settings.getBoolean("menu_hint_retired")
        if (retired != true) {
            settings.putAll(mapOf("menu_hint_retired" to true))
        }
        menu.hideMenuHint()

        // The Channel item is left out when the card's channel is the focused one
        // or unknown while a channel is focused.
        val focusedId = focusedVideoId?.invoke()
        // With a focused id, the Channel row shows only for a non-blank channel id that differs
        // from it. Example: focused "UCa" with card channel "UCa" or "" hides the row. A missing
        // callback, or one returning null, always shows it.
        val showChannel = if (focusedId != null) {
            !video.channelId.isBlank() && video.channelId != focusedId
        } else {
            true
        }
        // cacheVideoList runs only when the row will show, the card has no channel id, and the
        // video id is a key in neither cache map.
        if (showChannel && video.channelId.isBlank()) {
            val vid = video.id
            if (!(cache.extra as Map<String, Channel>).containsKey(vid) &&
                !(cache.state as HashMap<String, *>).containsKey(vid)
            ) {
                cache.cacheVideoList(vid, ArrayList<Any?>())
            }
        }

        // The Play from start row carries this target and is included only when it has a resume
        // point (isResumable).
        val playbackTarget = progress.withItag(video)

        // The last ItemAction argument differs per row: 0 with the remove label and 1 with the add
        // label. Save, Play next and Add to queue below use 2, 4 and 5.
        val toggle = if (wasSaved) {
            SpanItem(
                R.string.menu_remove_watch_later,
                R.drawable.ic_remove,
                MenuAction(this, video, view, 0)
            )
        } else {
            SpanItem(
                R.string.menu_watch_later,
                R.drawable.ic_watch_later,
                MenuAction(this, video, view, 1)
            )
        }

        // Feedback items need [removeRow] and only apply to the account that owns them.
        var feedback: FeedbackRequest? = video.feedback
        val sessionRepo = session
        // Feedback is kept only when the card has feedback, removeRow is supplied, and the current
        // account id equals feedback.ownerId. With no active account, tokenId is null.
        if (feedback != null && removeRow != null) {
            val token = sessionRepo.accounts.current()
            val tokenId = token?.id
            if (tokenId != feedback.owner) {
                feedback = null
            }
        } else {
            feedback = null
        }
        var notInterested: PanelInfo? = null
        if (feedback != null) {
            // The panel is taken only when at least one of the two tokens is null; with both
            // tokens present notInterested stays null and no undo listener is built.
            val notChannel = feedback.notInterested == null || feedback.notChannel == null
            val candidate = if (notChannel) feedback else null
            notInterested = candidate?.panel
        }

        var feedbackUndo: ResultHandler? = null
        // Built only from the ownership-filtered feedback; it is invoked after the panel is shown,
        // and its result is stored in listenerRef.
        if (feedback != null && notInterested != null) {
            feedbackUndo = ResultHandler(
                this,
                feedback,
                notInterested,
                removeRow,
                video,
                view,
                0
            )
        }

        val host = (hostProvider() as ComponentHolder).extra as OverlayHost
        // The returned metadata supplies the title and channel name shown at the top of the panel,
        // not the raw video fields.
        val metadata = sessionRepo.deArrowService.applyOverride(video)

        // Action list order: Play from start, Watch later/Remove, Save, Details, Channel,
        // Open on phone, Play next, Add to queue, the caller's item, then feedback items.
        val fromStart = SpanItem(
            R.string.menu_from_start,
            R.drawable.ic_from_start,
            VideoActionKind(this, playbackTarget, 0)
        )

        // listOfNotNull drops the null entries, so an omitted row just shifts later rows up;
        // section is dropped the same way when null.
        val actions = listOfNotNull(
            if (!playbackTarget.isResumable) null else fromStart,
            toggle,
            SpanItem(
                R.string.menu_save,
                R.drawable.ic_save,
                MenuAction(this, video, view, 2)
            ),
            SpanItem(R.string.menu_details, R.drawable.ic_info, VideoActionKind(this, video, 1)),
            if (!showChannel) null else SpanItem(
                R.string.menu_channel,
                R.drawable.ic_channel,
                VideoActionKind(this, video, 2)
            ),
            if (!video.id.isVideoId()) null else SpanItem(
                R.string.menu_open_on_phone,
                R.drawable.ic_link,
                MenuAction(view, video, this)
            ),
            SpanItem(R.string.menu_play_next, R.drawable.ic_queue, MenuAction(this, video, view, 4)),
            SpanItem(R.string.menu_add_queue, R.drawable.ic_add, MenuAction(this, video, view, 5)),
            section
        )

        // Uses the filtered feedback, so no feedback rows appear when the ownership check cleared
        // it.
        val appendActions = buildFeedbackItems(removeRow, this, video, view, feedback)

        val combined = actions + appendActions

        val overlayLayer = host.getContext()
        val inflater = android.view.LayoutInflater.from(overlayLayer)
        val panel =
            inflater.inflate(R.layout.view_card_menu, host, false)

        val titleView = panel.findViewById<android.widget.TextView>(R.id.title)
        titleView.text = metadata.title
        val subtitleView = panel.findViewById<android.widget.TextView>(R.id.subtitle)
        subtitleView.text = metadata.channelName

        // Rows are stacked in a column, and neither children nor padding clip, so children drawn
        // past the container's bounds stay visible.
        val buttons = panel.findViewById<FocusScope>(R.id.options)
        buttons.column = true
        buttons.clipChildren = false
        buttons.clipToPadding = false
        // Rows are inflated in list order, which fixes the on-screen order described above.
        for (row in combined) {
            BrowseDialogs.addMenuItem(inflater, buttons, host, panel, row)
        }
        // The panel itself must be focusable so the overlay can hand focus to it.
        panel.isFocusable = true

        FadeInterpolator.fadeIn(panel)

        // Holds the feedback request started below, if any.
        val listenerRef = Ref.ObjectRef<Cancellable?>()
        // TaskDispatcher receives the Ref itself, not its value, so it can reach the Cancellable
        // assigned after showPanel returns.
        val panelClose = ViewAttachAction(panel, 0)
        host.showPanel(panel, view, panelClose, TaskDispatcher(3, listenerRef))

        val layoutListener =
            FocusRestoreListener(host, panel, buttons)
        // Attached after showPanel, so it also sees the panel's first layout pass.
        panel.addOnLayoutChangeListener(layoutListener)

        // Assigned last because the undo listener needs the shown panel and its buttons; the value
        // stays null when the card has no feedback undo.
        listenerRef.element =
            if (feedbackUndo != null) feedbackUndo.invoke(ActionDispatchLambda(host, panel, inflater, buttons, 2)) as Cancellable else null
    }

    /**
     * Wraps the single video in a PlaybackQueue and hands the request to playerLauncher along with
     * the complete flag.
     */
    fun playVideo(video: Video, complete: Boolean) {
        val item = ItemRequest(PlaybackQueue(video), complete)
        playerLauncher.invoke(item)
    }

    /**
     * Same request as playVideo, but with a start offset in milliseconds. Example: 90000 asks for
     * playback from 1:30.
     */
    fun playVideoAt(video: Video, positionMs: Long) {
        val item = ItemRequest(PlaybackQueue(video), positionMs = positionMs)
        playerLauncher.invoke(item)
    }

    fun cancelPending() {
        for (cancellable in disposeActions) {
            cancellable()
        }
    }

    /**
     * A false result from queueCheck picks queue_already_playing regardless of playNext. Otherwise
     * playNext picks the play-next text and false picks the add-to-queue text.
     */
    fun showQueueToast(video: Video, view: View, playNext: Boolean) {
        val message = if (!(queueCheck.invoke(video, playNext) as Boolean)) {
            R.string.queue_already_playing
        } else if (playNext) {
            R.string.queue_play_next_done
        } else {
            R.string.queue_add_done
        }
        UiHelper.showToast(view, message)
    }

    /**
     * Iterates a LinkedHashSet, so listeners run in the order they were added.
     */
    fun notifyVideoMoved(videoId: String, from: ContentPair, to: ContentPair) {
        for (listener in listeners) {
            listener(videoId, from, to)
        }
    }

    /**
     * Returns silently unless owner is the current account id. It also returns when (owner,
     * videoId) is already pending. Otherwise it marks the pair pending and edits the "WL" playlist
     * with false, where removeFromWatchLater passes true. ScopedCallback receives the key so it
     * can identify this request.
     */
    fun addToWatchLater(
        owner: String,
        videoId: String,
        anchor: View,
        offset: (() -> Unit)?,
        format: (() -> Unit)?
    ) {
        val repo = session
        val currentOwner = repo.accounts.current()
        if (owner != (currentOwner?.id)) return
        val key = (owner to videoId)
        if (!pendingWatchLater.add(key)) return

        val listener =
            ScopedCallback(this, key, owner, format, offset, anchor, videoId)
        repo.library.editPlaylist("WL", videoId, false, listener)
    }

    /** Asks for sign-in first when no account is active. */
    fun showSaveDialog(video: Video, anchor: View, onSignInFailure: (() -> Any?)?) {
        // Signed out, the save is deferred: the sign-in page is pushed with an ItemAction holding
        // the anchor and video.
        val repo = session
        if (repo.accounts.current() == null) {
            afterSignIn(MenuAction(anchor, this, video))
            return
        }

        val host =
            (hostProvider() as ComponentHolder).extra as OverlayHost
        // render(null) runs before the popup is shown and load runs after show; onHidden wraps the
        // same presenter as the dismiss callback.
        val dialogPresenter = SaveToPlaylistPresenter(
            repo, host, video,
            ActionLambda(1, this, video),
            ActionRunner(onSignInFailure, this, video, 2)
        )
        dialogPresenter.render(null)
        val onHidden = ActionDispatcher(dialogPresenter, 0)
        val popup = dialogPresenter.popupPresenter
        popup.show(anchor, onDismiss = onHidden)
        dialogPresenter.load()
    }

    /**
     * Mirrors addToWatchLater. A null current account or a different id returns early, and a
     * pending (owner, token) pair blocks resubmission. The work is an ActionRunner queued on the
     * library's request queue.
     */
    fun subscribeChannel(
        owner: String,
        token: String,
        anchor: View,
        onSignInFailure: (() -> Unit)?
    ) {
        val repo = session
        val currentOwner = repo.accounts.current()
        if (currentOwner?.id != owner) return
        val key = (owner to token)
        if (!pendingSubscriptions.add(key)) return

        val listener =
            ActionDispatcher2(this, key, owner, onSignInFailure, anchor, 0)
        val manager = repo.library
        val op = ActionRunner(owner, token, repo.subscriptionClient, 18)
        manager.requests.enqueue(listener, op)
    }

    /** A channel card's menu key: the channel's subscription popup at the card. */
    fun showChannelSubscription(item: Any?, anchor: Any?) = showChannelPopup(item as Channel, anchor as View)

    fun showChannelPopup(channel: Channel, anchor: View) {
        val host =
            (hostProvider() as ComponentHolder).extra as OverlayHost
        // Only one overlay panel is allowed; a second popup request while one is open does
        // nothing.
        if (host.isOpen()) return

        val sheet = RowSheet(host, 1)
        val context = anchor.context
        // The controller needs onUpdate, and onUpdate needs the controller, so both capture this
        // Ref and the controller is stored into it after onUpdate exists.
        val controlHolder = Ref.ObjectRef<ChannelSubscribeController>()
        val pendingConfirm = Ref.ObjectRef<(() -> Unit)?>()

        val onUpdate = SubscribeCallback(
            pendingConfirm, sheet, channel, context, controlHolder, this, anchor, 0
        )
        controlHolder.element =
            ChannelSubscribeController(session, this, channel, onUpdate)
        val render =
            PopupRefresh(pendingConfirm, sheet, channel, context, controlHolder, this, anchor)
        // pendingConfirm is still null here, so the first content is the subscription row, not the
        // unsubscribe confirmation.
        populateChannelMenu(pendingConfirm, sheet, this, anchor, channel, context, controlHolder)

        (controlHolder.element
            ?: throw UninitializedPropertyAccessException("lateinit property control has not been initialized")).refresh()
        // The bound release reference is the sheet's dispose action, tying the controller's
        // release to the sheet closing.
        val ctrl = controlHolder.element
            ?: throw UninitializedPropertyAccessException("lateinit property control has not been initialized")
        val dispose = ctrl::release
        sheet.show(anchor, render, dispose)
    }

    /** Pushes the sign-in page, handing it [after]. */
    fun afterSignIn(after: () -> Any?) {
        // The sign-in page gets the repository's accounts and runs after as its continuation.
        val host = hostProvider() as ComponentHolder
        host.pushPage(SignInPage(session.accounts) { after() })
    }

    /**
     * Signed in, it edits "WL" with true under the current account id. Signed out, it pushes
     * sign-in with an ItemAction built with 6.
     */
    fun removeFromWatchLater(video: Video, anchor: View) {
        val repo = session
        val owner = repo.accounts.current()
        if (owner != null) {
            val ownerId = owner.id
            val listener =
                ActionLambda2(this, ownerId, anchor, 2)
            val manager = repo.library
            manager.editPlaylist("WL", video.id, true, listener)
        } else {
            afterSignIn(MenuAction(this, video, anchor, 6))
        }
    }

    /** Run when a video was added to Watch later (the add's result, ActionLambda2 kind 2). */
    val watchLaterListeners: LinkedHashSet<() -> Unit>
        get() = tracked

    /** The names the feedback result (BrowseTask2 kind 0) reads. */
    val pendingFeedback: HashSet<Pair<String, String>>
        get() = pendingSubscriptions

    val repository: YouTubeContentRepository
        get() = session

    /** Reports what the user does with a video, so the repository can prefetch for it. */
    inner class VideoEvents {
        fun report(video: Video, mode: FocusMode) = session.prefetch(video, mode)
    }

    val videoEvents = VideoEvents()

    /**
     * The player a card's open refreshes after its inline preview stops; the presenter is built
     * without one, so there is nothing to refresh.
     */
    val player: PlaybackQueue? get() = null

    // The names callers use for the members above.

    fun showVideoMenu(
        video: Video,
        card: View,
        compact: Boolean,
        onClick: Function1<*, *>?,
        token: SpanItem?,
        onFocus: Function0<*>?
    ) = showCardMenu(video, card, compact, onClick, token, onFocus as (() -> String?)?)

    fun showVideoMenu(video: Video, anchor: View) = removeFromWatchLater(video, anchor)

    fun showAccountMenu(
        owner: String,
        videoId: String,
        anchor: View,
        offset: (() -> Unit)?,
        format: (() -> Unit)?
    ) = addToWatchLater(owner, videoId, anchor, offset, format)

    fun updateVideo(video: Video, view: View, playNext: Boolean) = showQueueToast(video, view, playNext)

    fun register(adapter: VideoGridAdapter) = bindMenuHandlers(this, adapter, false)

    /** Wires a grid's cards to this hub; [mayRemoveFromPlaylist] offers the watch-later removal. */
    /** [menuItem] builds a card's own menu row from its video and view (a history card's Remove from history). */
    fun bindMenuHandlers(adapter: VideoGridAdapter, mayRemoveFromPlaylist: Boolean, onRemoved: ((Any?) -> Any?)? = null,
        menuItem: ((Any?, Any?) -> Any?)? = null) =
        Companion.bindMenuHandlers(this, adapter, mayRemoveFromPlaylist, onRemoved, menuItem)

    fun bindVideoCards(adapter: VideoGridAdapter) = bindMenuHandlers(this, adapter, false)

    fun bindPlaylistCards(adapter: VideoGridAdapter) = bindSectionHandler(adapter)

    fun bindPlaylists(adapter: VideoGridAdapter) = bindPlaylistCards(adapter)

    fun play(video: Video, complete: Boolean) = playVideo(video, complete)

    /** Hands a ready playback request to the player. */
    fun play(request: Any) {
        playerLauncher.invoke(request as PlayRequest)
    }

    fun openPlayer(request: Any) = play(request)

    fun signInFromMenu() = Companion.signInFromMenu(this)

    /** Leaves the page on top, e.g. the edit page once a rename went through. */
    fun close() = (hostProvider() as ComponentHolder).popPage()

    /** Run when the account's playlists changed: a playlist menu's save, rename or delete went through. */
    val playlistListeners = LinkedHashSet<() -> Unit>()

    /** Tells the playlist listeners (the library's Playlists tab) that a playlist menu's save, rename or delete went through. */
    fun requestClose() = playlistListeners.toList().forEach { it() }

    /** Takes the continuation as Any?, so a reference to it fits the (Any?) -> Any? callbacks. */
    @Suppress("UNCHECKED_CAST")
    fun signIn(after: Any?) = afterSignIn(after as () -> Unit)

    /** Tells the subscription listeners in pendingActions that a channel was (un)subscribed. */
    @Suppress("UNCHECKED_CAST")
    fun notifySubscriptionChanged(channel: Channel, subscribed: Boolean) {
        for (listener in pendingActions.toList()) (listener as (Channel, Boolean) -> Any?)(channel, subscribed)
    }

    /** Adds a rating listener that notifyVideoMoved calls; the result removes it again. */
    fun observeRatings(listener: (String, ContentPair, ContentPair) -> Unit): Canceller {
        listeners.add(listener)
        return Canceller(2, this, listener)
    }

    companion object {
        /** bindMenuHandlers as the channel page's tab binder (FeedBinder) calls it, with the default-argument mask last. */
        @Suppress("UNUSED_PARAMETER")
        fun bind(
            presenter: BrowsePresenter,
            adapter: VideoGridAdapter,
            suppressRetry: Boolean,
            onRemoveRow: Function1<*, *>?,
            metaFactory: Function2<*, *, *>?,
            section: Function0<Any?>?,
            defaults: Int,
        ) = bindMenuHandlers(presenter, adapter, suppressRetry, onRemoveRow, metaFactory, section)

        /**
         * Every adapter gets the card, meta and row binders plus the retry and open handlers. The
         * feed, listing and preview wiring applies only to VideoGridAdapter2.
         */
        @JvmStatic
        fun bindMenuHandlers(
            presenter: BrowsePresenter,
            adapter: VideoGridAdapter,
            suppressRetry: Boolean,
            onRemoveRow: Function1<*, *>? = null,
            focusedVideoId: Function2<*, *, *>? = null,
            section: Function0<Any?>? = null
        ) {
            val repository = presenter.session
            // rebindFeed runs after feed is set and again after listing is set, so each assignment
            // is followed by a rebind.
            if (adapter is VideoGridAdapter2) {
                adapter.feed = presenter.progress
                adapter.rebindFeed()
                adapter.listing = repository.deArrowService
                adapter.rebindFeed()
                adapter.previewLoader = repository::previewStoryboard
            }
            adapter.cardBinder = Selection(presenter, 0)
            adapter.metaBinder =
                VideoCardBinder(presenter, suppressRetry, onRemoveRow as Function1<Any?, Any?>?, focusedVideoId as Function2<Any?, Any?, Any?>?, section)
            adapter.rowBinder = DispatchLambda2(1, adapter)
            adapter.onRetry = VideoSelectionHandler(presenter, adapter)
            adapter.onVideoOpen = VideoSelectionHandler(adapter, presenter)
        }

        /**
         * Returns an empty list unless both feedback and onRemoveRow are present. Otherwise it
         * returns one row per non-null token, Not interested before Not this channel. Example:
         * only notChannelToken set yields a single row.
         */
        @JvmStatic
        fun buildFeedbackItems(
            onRemoveRow: Function1<*, *>?,
            presenter: BrowsePresenter,
            video: Video,
            anchor: View,
            feedback: FeedbackRequest?
        ): List<SpanItem> {
            if (feedback == null || onRemoveRow == null) {
                return emptyList()
            }
            val notInterested = feedback.notInterested
            val skipNotInt =
                if (notInterested != null) SpanItem(
                    R.string.menu_not_interested, R.drawable.ic_not_interested,
                    FeedbackAction(presenter, feedback, notInterested, anchor, onRemoveRow, video, 0)
                ) else null
            val notChannel = feedback.notChannel
            val skipNotChannel =
                if (notChannel != null) SpanItem(
                    R.string.menu_not_channel, R.drawable.ic_not_channel,
                    FeedbackAction(presenter, feedback, notChannel, anchor, onRemoveRow, video, 1)
                ) else null
            return listOfNotNull(skipNotInt, skipNotChannel)
        }

        /**
         * Draws one of three contents: the unsubscribe confirmation when pendingConfirm holds a
         * callback, a placeholder while the controller has no stable state, and otherwise a single
         * subscription row.
         */
        @JvmStatic
        fun populateChannelMenu(
            pendingConfirm: Ref.ObjectRef<(() -> Unit)?>,
            sheet: RowSheet,
            presenter: BrowsePresenter,
            anchor: View,
            channel: Channel,
            context: Context,
            controlRef: Ref.ObjectRef<ChannelSubscribeController>
        ) {
            val onSubscribeInMenu = pendingConfirm.element
            // The confirmation row runs the stored callback through DispatchLambda2Item, which
            // also receives the Ref, and the sheet gets the confirm title and hint.
            if (onSubscribeInMenu != null) {
                val unsub = DispatchedAction(5, pendingConfirm, onSubscribeInMenu)
                val label = context.getString(R.string.channel_unsubscribe)
                val row = RowItem(
                    BrowseDialogs.unsubscribeKey,
                    label,
                    icon = R.drawable.ic_remove,
                    action = unsub
                )
                sheet.setContent(
                    channel.name,
                    listOf(row),
                    headerSub = context.getString(R.string.unsubscribe_confirm_title),
                    headerNote = context.getString(R.string.unsubscribe_confirm_hint)
                )
                return
            }

            val ctrl = controlRef.element
                ?: throw UninitializedPropertyAccessException("lateinit property control has not been initialized")
            val state = ctrl.stableState

            val stateLabel = if (state == null) {
                null
            } else {
                // The label follows the state's ordinal: 2 maps to unsubscribe, 4 to retry, and
                // every other ordinal to subscribe.
                val resId = when (state.ordinal) {
                    2 -> R.string.channel_unsubscribe
                    4 -> R.string.channel_subscription_retry
                    else -> R.string.channel_subscribe
                }
                context.getString(resId)
            }

            // Without a stable state the sheet shows one placeholder row with an empty label.
            val items: List<RowItem> = if (stateLabel == null) {
                val loading =
                    PlaceholderMenuItem(0)
                arrayListOf(
                    RowItem(loading, "")
                )
            } else {
                val ctrl2 = controlRef.element
                    ?: throw UninitializedPropertyAccessException("lateinit property control has not been initialized")
                val current = ctrl2.state
                // The row is disabled while the controller's live state is LOADING or UPDATING,
                // even though its label comes from stableState.
                val disabled = current == DataEvent.LOADING ||
                    current == DataEvent.UPDATING
                val onSubscribe = PopupRefresh(
                    controlRef, sheet, presenter, anchor, channel, context, pendingConfirm
                )
                listOf(
                    RowItem(
                        channel.id,
                        stateLabel,
                        icon = R.drawable.ic_channel,
                        enabled = !disabled,
                        action = onSubscribe
                    )
                )
            }
            // The channel id is passed only once a stable state exists, so the placeholder content
            // gets null there.
            val hintStub = if (state == null) null else channel.id
            sheet.setContent(
                channel.name,
                items,
                hintStub,
                channel.subscribers
            )
        }

        /** populateChannelMenu for callers that hold the two Refs untyped. */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun showChannelMenu(
            pendingConfirm: Ref.ObjectRef<*>,
            sheet: RowSheet,
            presenter: BrowsePresenter,
            anchor: View,
            channel: Channel,
            context: Context,
            controlRef: Ref.ObjectRef<*>
        ) = populateChannelMenu(
            pendingConfirm as Ref.ObjectRef<(() -> Unit)?>, sheet, presenter, anchor, channel, context,
            controlRef as Ref.ObjectRef<ChannelSubscribeController>
        )

        @JvmStatic
        fun signInFromMenu(presenter: BrowsePresenter) {
            presenter.afterSignIn(ComponentFactory(8))
        }
    }

    /** Closes the panel on top of the overlay host (a menu whose action has run, ModeAction). */
    fun dismiss() = ((hostProvider() as ComponentHolder).extra as OverlayHost).dismiss()

    /** Opens the video's details page, as the card menu's Details row does (DeferredOverlayAction kind 0). */
    fun showDetails(video: Video, view: View) {
        VideoActionKind(this, video, 1).invoke()
    }

    /** Opens the video's card menu at [view] (DeferredOverlayAction's other kind, after it refreshed [store]). */
    @Suppress("UNUSED_PARAMETER")
    fun showActions(video: Video, view: View, store: dev.prilaria.tv.ValueSupplier) =
        showCardMenu(video, view, false, null, null, null)
}

/** The stored menu-hint flag, or null when it was never written. */
private fun SettingsStore.getBoolean(key: String): Boolean? =
    if (prefs.contains(key)) prefs.getBoolean(key, false) else null
