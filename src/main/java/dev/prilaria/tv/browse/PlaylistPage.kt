/*
 * Builds the playlist screen and connects a grid of video cards, held in a BrowseFeed, to a
 * FeedGridController, with the header's Manage and Play options buttons wired to PlaylistMenu and
 * PlaylistOptions. inflateView must run first, because it assigns the lateinit fields that
 * onViewFocused, adjustState, focusTarget and onReset read. The cards' pager is shared by the card
 * binder, the options menu and a state listener. onReset cancels every subscription and request
 * that inflateView started, then releases the feed.
 */
package dev.prilaria.tv.browse

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import dev.prilaria.tv.ActionLambda
import dev.prilaria.tv.R
import dev.prilaria.tv.content.Playlist
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.focus.FocusEntry
import dev.prilaria.tv.focus.FocusScope
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.shell.ShellPage
import dev.prilaria.tv.ui.FocusCaption

/**
 * Playlist page: a header with the playlist's name and video count, a grid of
 * the playlist's videos, and two actions at the top:
 *  - **Manage** — shown once a row has focus.
 *  - **Play options** — shown only while the playlist has videos.
 */
class PlaylistPage(
    val youtube: YouTubeContentRepository,
    @JvmField
    var playlist: Playlist,
    val actions: VideoActionMenus,
) : ShellPage(), RowFocusListener {

    /**
     * playlist.id is read once, when the page is constructed, so reassigning playlist later does
     * not change the id passed here.
     */
    val cards = BrowseFeed(
        CardAdapter(youtube.coverCache),
        R.string.playlist_empty, R.string.channel_empty_hint,
        ActionLambda(4, this, playlist.id),
    )
    /**
     * These lateinit fields are set only in inflateView, and reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var panel: FeedGridController
    lateinit var manage: View
    lateinit var playOptions: View
    lateinit var management: PlaylistMenu
    var optionsMenu: PlaylistOptions? = null
    /**
     * Handle for the pager listener added at the end of inflateView; onReset cancels it before
     * anything else is torn down.
     */
    var refreshJob: Canceller? = null

    /** Reveals the header actions; play options only when the playlist has videos. */
    /** Focus left the grid with nowhere to go: the page keeps it until a view takes it. */
    override fun onUnfocused() = parkFocus()

    override fun onViewFocused(view: View) {
        publishFocus(view)
        manage.visibility = View.VISIBLE
        // Play options is only ever made visible here, never hidden, so an empty pager leaves the
        // button as the layout set it.
        if (cards.pager.state.items.isNotEmpty()) playOptions.visibility = View.VISIBLE
    }

    /** Initial focus: the grid's target, else the manage button while it is shown. */
    override fun createFallbackView(): View? =
        (panel.findFocusTarget() ?: manage.takeIf { it.isShown })

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup): View {
        val root = inflater.inflate(R.layout.page_playlist, container, false)!!
        bindHeader(root)
        val scope = root.findViewById<FocusScope>(R.id.content)
        // With a CUSTOM entry, focus entering the content scope is resolved by the grid
        // controller's entry, set as the fallback just below.
        scope.entry = FocusEntry.CUSTOM
        panel = FeedGridController(root, this)
        scope.fallback = panel::entry
        manage = root.findViewById<View>(R.id.playlist_manage)
        playOptions = root.findViewById<View>(R.id.playlist_play_options)
        // The root is cast to FrameLayout for the caption host, so a layout with a different root
        // type throws ClassCastException here.
        FocusCaption(root as FrameLayout).register(playOptions, manage)

        // The integer on each callback object selects which page or view behaviour it performs, so
        // the same callback class serves several roles.
        management = PlaylistMenu(
            repository = youtube,
            player = navigator,
            controller = actions,
            opener = manage,
            node = PlaylistPageCallback(this, 0),
            viewCloser = PlaylistViewCallback(this, root, 0),
            selectVideo = PlaylistViewCallback(this, root, 1),
            reloadFeeds = PlaylistPageCallback(this, 1),
        )
        cards.source.let { source ->
            VideoActionMenus.bindMenuHandlers(actions, source, false, null, management::videoAction, null)
            // The card binder is attached before bindFeed runs at the end of this method, so cards
            // bound by the grid already use it.
            source.cardBinder = PlayVideoAction(cards.pager, false, actions)
        }
        manage.setOnClickListener(PlaylistClickListener(this, 0))
        optionsMenu = PlaylistOptions(
            overlays = navigator.overlays as OverlayHost,
            opener = playOptions,
            list = cards.pager,
            onOrderChosen = PlaylistStateListener(this, 0),
        )

        playOptions.setOnClickListener(PlaylistClickListener(this, 1))

        // Start from the session's current account and follow later changes to it.
        val session = management.repo.accountStore
        // The account id is set before subscribing and before load(), so the first load runs
        // against the account that is current now.
        management.accountId = session.currentAccount()?.id
        management.sessionSubscription = session.addListener { PlaylistMenuListener(management, 0)(null) }
        management.load()
        // Registered after management.load(), so pager state changes from this point on reach the
        // page's listener.
        refreshJob = cards.pager.addListener(PlaylistStateListener(this, 1))

        panel.bindFeed(cards)
        return root
    }

    override fun onReset() {
        // The pager listener is cancelled first, so no state callback reaches the page while the
        // menus and feed are being dismantled.
        refreshJob?.cancel()
        optionsMenu?.let { menu ->
            menu.sever()
            menu.popup.dismiss()
        }
        // The released flag is set before the pending dialog and request are cancelled, and each
        // handle is nulled after cancelling so a second reset does nothing extra.
        management.released = true
        management.pendingOpenDialog?.cancel()
        management.pendingOpenDialog = null
        management.activeRequest?.cancel()
        management.activeRequest = null
        management.sessionSubscription?.cancel()
        management.sessionSubscription = null
        management.sheet?.hide()
        management.sheet = null
        cards.release()
    }

    /**
     * Unless a header action holds focus, focus goes back to the grid's target
     * while the grid is told to suppress its own focus handling; otherwise the
     * base lookup decides.
     */
    override val focusTarget: View?
        get() {
            // Uses identity checks, so the grid path is skipped only when the view returned by
            // peekView is exactly one of the two header buttons.
            if (peekView() !== playOptions && peekView() !== manage) {
                val view = panel.restoreTarget()
                if (view != null) {
                    val grid = panel.grid
                    grid.suppressFocus = true
                    // The try/finally resets suppressFocus even if requestFocus throws, so the
                    // grid is never left suppressing focus.
                    try {
                        view.requestFocus()
                    } finally {
                        grid.suppressFocus = false
                    }
                    return view
                }
                return super.focusTarget
            }
            return super.focusTarget
        }

    /** The play-order sheet, as its click and state listeners name it. */
    val playOrder: PlaylistOptions
        get() = optionsMenu!!

    /** Position of the card whose menu removes a video; the page keeps no other selection. */
    val selected: Int
        get() = panel.grid.lastFocused

    /** Redraws the header after the playlist changed. */
    fun refresh(root: View) = bindHeader(root)

    /** Once the playlist has no videos left, the grid shows its empty state. */
    fun onPlaylistEmptied() {
        playlist = playlist.copy(videoCount = 0)
    }

    fun bindHeader(root: View) {
        root.findViewById<TextView>(R.id.name).text = playlist.title
        // Formats playlist.videoCount into the playlist_count string; the channel text is then
        // either left out or joined with it through card_meta.
        val count = root.context.getString(R.string.playlist_count, playlist.videoCount)
        root.findViewById<TextView>(R.id.subscribers).text =
            if (playlist.channel.isBlank()) count
            else root.context.getString(R.string.card_meta, playlist.channel, count)
    }
}
