/*
 * Bundles many small single-argument callbacks into one class. The constructor fixes a branch
 * number and up to two captured values, and invoke casts those captures and its argument to the
 * types that branch expects, then runs that body. Most branches finish asynchronous loads such as
 * images, channel info, video details or subscription state, and first check that the receiving
 * view, holder or controller still wants that result, because the bound item, video or account may
 * have changed in the meantime. Branch 25 builds a branch-24 instance, and branch 22 reads the
 * captures of a branch-17 instance, so those branches rely on each other's capture layout. A
 * capture of the wrong type fails at its first checked cast.
 */
package lambdas

import android.graphics.Bitmap
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.recyclerview.widget.RecyclerView
import cache.PostedTask
import cache.RequestCache
import com.dortevo.googlecommon.common.js.JSInterpret
import com.dortevo.youtubeapi.service.YouTubeSignInService
import dev.prilaria.tv.ActivityAction
import dev.prilaria.tv.DeferredAction
import dev.prilaria.tv.MainActivity
import dev.prilaria.tv.R
import dev.prilaria.tv.account.AccountRowAction
import dev.prilaria.tv.account.ImageBinder
import dev.prilaria.tv.account.overlays
import dev.prilaria.tv.browse.bitmap
import dev.prilaria.tv.browse.overlays
import app.dispatch.host
import dev.prilaria.tv.browse.keyHandler
import dev.prilaria.tv.browse.updateMatches
import dev.prilaria.tv.browse.thumbnailRequest
import dev.prilaria.tv.browse.boundItem
import dev.prilaria.tv.browse.loadedDrawable
import dev.prilaria.tv.browse.thumbnailView
import dev.prilaria.tv.browse.videoId
import dev.prilaria.tv.browse.info
import dev.prilaria.tv.browse.infoFailed
import dev.prilaria.tv.browse.render
import dev.prilaria.tv.browse.pendingRequest
import dev.prilaria.tv.browse.onFailure
import dev.prilaria.tv.browse.openOwner
import dev.prilaria.tv.browse.options
import dev.prilaria.tv.browse.confirmStyle
import dev.prilaria.tv.content.ownerId
import dev.prilaria.tv.content.youtube.fetch
import dev.prilaria.tv.account.ManageAccountsPage
import dev.prilaria.tv.account.SignInPage
import dev.prilaria.tv.account.ThreeArgAction
import dev.prilaria.tv.browse.CommentViewHolder as BaseCardHolder
import dev.prilaria.tv.browse.BaseViewHolder
import dev.prilaria.tv.browse.BrowseCallback
import dev.prilaria.tv.browse.BrowseDialogs
import dev.prilaria.tv.browse.BrowseTask
import dev.prilaria.tv.browse.CommentSheet as BrowseView
import dev.prilaria.tv.browse.CardStoryboardPreview
import dev.prilaria.tv.browse.ChannelPage
import dev.prilaria.tv.browse.BrowseValueProvider as ChannelPageAction
import dev.prilaria.tv.browse.ChannelSubscribeController
import dev.prilaria.tv.browse.BrowsePresenter
import dev.prilaria.tv.browse.FeedState
import dev.prilaria.tv.browse.PlayerSeekController
import dev.prilaria.tv.browse.ThumbnailCardAdapter as PlaylistCardAdapter
import dev.prilaria.tv.browse.TabFeedController
import dev.prilaria.tv.browse.TabPageLoader
import dev.prilaria.tv.browse.ThumbnailCardAdapter
import dev.prilaria.tv.browse.ThumbnailSpan
import dev.prilaria.tv.browse.TypedLruCache
import dev.prilaria.tv.browse.VideoActionMenus
import dev.prilaria.tv.browse.VideoCardHolder
import dev.prilaria.tv.browse.PlaylistMenu as VideoDetailPanel
import dev.prilaria.tv.browse.VideoGridAdapter
import dev.prilaria.tv.browse.VideoMatcher
import dev.prilaria.tv.content.Account2
import dev.prilaria.tv.content.Channel as ChannelInfo
import dev.prilaria.tv.content.ContentItem as ChannelTab
import dev.prilaria.tv.content.ChunkLayout
import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.ContentSource
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.ItemPage
import dev.prilaria.tv.content.ItemsState
import dev.prilaria.tv.content.Owner as LibraryRequest
import dev.prilaria.tv.content.Comment as MediaItem
import dev.prilaria.tv.content.ResolvedContent as PlaylistTab
import dev.prilaria.tv.content.Playlist
import dev.prilaria.tv.content.SubscriptionSet
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.content.VideoDetails
import dev.prilaria.tv.content.VideoListReporter
import dev.prilaria.tv.content.PlaylistAccess as VideoInfo
import dev.prilaria.tv.content.RemoteContent as VideoTab
import dev.prilaria.tv.content.youtube.AccountKeys
import dev.prilaria.tv.content.youtube.CancellationToken
import dev.prilaria.tv.content.youtube.ContentServiceAccess
import dev.prilaria.tv.content.youtube.LoungeConnection
import dev.prilaria.tv.content.youtube.LoungeSession
import dev.prilaria.tv.content.youtube.updateCode
import dev.prilaria.tv.content.youtube.load
import dev.prilaria.tv.content.youtube.channelId
import dev.prilaria.tv.content.youtube.PlaylistEditTask
import dev.prilaria.tv.content.youtube.PlaylistSyncTask
import dev.prilaria.tv.content.youtube.RequestSource
import dev.prilaria.tv.content.youtube.SubscriptionListLoader
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.content.youtube.YouTubeHistoryService
import dev.prilaria.tv.player.PlayerSettingsMenu
import dev.prilaria.tv.player.selector
import dev.prilaria.tv.player.restore
import dev.prilaria.tv.player.select
import dev.prilaria.tv.player.selectOption
import dev.prilaria.tv.player.TrackOption
import dev.prilaria.tv.player.TrackSelector
import dev.prilaria.tv.player.VideoQuality
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.ui.FadeInterpolator
import dev.prilaria.tv.ui.OptionState
import dev.prilaria.tv.ui.RowItem
import dev.prilaria.tv.ui.RowSheet
import dispatch.DelayedResume
import handlers.PairHandler
import holders.CandidateLookup
import kotlin.jvm.internal.Ref
import app.collections.SparseBooleanArrayBuilder as RequestToken
import tasks.ValueTask
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashSet

/** Single-argument callbacks that share one class; [branch] picks which body runs. */
class BranchLambda(val branch: Int, val captured1: Any?, val captured2: Any?) : (Any?) -> Any? {

    /** A branch-17 instance's captures under the names BrowseTask reads: its controller and account id. */
    val target: Any? get() = captured1
    val subject: Any? get() = captured2

    /**
     * Every branch returns a value, Unit for the side-effect-only ones, so the shared function
     * type stays (Any?) -> Any?. Any branch number not listed, including negatives and numbers
     * above 28, falls into the else arm for track options.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p: Any?): Any? {
        when (branch) {
            0 -> {
                // Cancels a pending delayed block: removeCallbacks drops every queued post of that
                // same runnable instance and does nothing if it has already run.
                val dispatcher = captured1 as HandlerDispatcher
                val block = captured2 as DelayedResume
                dispatcher.handler.removeCallbacks(block)
                return Unit
            }
            1 -> {
                // Forwards the two captures and the argument list unchanged to JSInterpret.a and
                // returns its result.
                return JSInterpret.a(captured1 as List<Any?>, captured2 as String, p as List<Any?>)
            }
            2 -> {
                val activity = captured1 as MainActivity
                val repository = captured2 as ContentSource
                val anchor = p as View
                // The quick account switch does nothing until the activity reports that startup is
                // done, so a tap during startup is silently ignored.
                if (activity.startupDone) {
                    val host = activity.overlays
                    val accounts = (repository as YouTubeContentRepository).accounts
                    val onAdd = ActivityAction(activity, 5)
                    val context = anchor.context
                    // Null when no account is active, which matches no row, so then no row gets
                    // the check mark.
                    val activeId = accounts.current()?.id
                    val sheet = RowSheet(host, 1)
                    // This same object is handed to every account row action and to the add
                    // action, so they all share it.
                    val handled = Ref.BooleanRef()
                    val items = buildList {
                        for (account in accounts.accounts()) {
                            val email = account.email
                            val subtitle = if (email != null && email != account.name) email else null
                            val option = if (account.id == activeId) OptionState.CHECK else OptionState.NONE
                            val action = AccountRowAction(handled, account, activeId, sheet, accounts, anchor, 0)
                            add(RowItem(account.id, account.name, subtitle, R.drawable.ic_library, option, false, action, 96))
                        }
                        // The add row is appended after the loop, so it always comes after every
                        // account row.
                        val addTitle = context.getString(R.string.account_add)
                        val addAction = ThreeArgAction(handled, sheet, onAdd, 1)
                        add(RowItem("add", addTitle, null, R.drawable.ic_account_add, null, false, addAction, 116))
                    }
                    // The sheet is anchored to the tapped view first, then filled with the title
                    // and rows, with activeId passed along.
                    RowSheet.anchorTo(sheet, anchor, null, null, 14)
                    val title = context.getString(R.string.account_quick_switch)
                    RowSheet.populate(sheet, title, items, activeId, null, null, 24)
                }
                return Unit
            }
            3 -> {
                val binder = captured1 as ImageBinder
                val expected = captured2 as String
                val result = p as Bitmap?
                val boundUrl = binder.boundUrl
                val view = binder.imageView
                if (boundUrl == expected) {
                    if (result == null) {
                        // A failed load for the current URL clears boundUrl, so the binder no
                        // longer holds that URL as bound.
                        binder.boundUrl = null
                    } else {
                        // The tint is removed first so the photo shows in its own colors, then the
                        // bitmap is wrapped in a circular rounded drawable.
                        view.imageTintList = null
                        val drawable = RoundedBitmapDrawableFactory.create(view.resources, result)
                        drawable.isCircular = true
                        view.setImageDrawable(drawable)
                    }
                }
                return Unit
            }
            4 -> {
                val page = captured1 as ManageAccountsPage
                val item = captured2 as Account2
                val anchor = p as View
                // The sign-out prompt opens only while the page is not dirty. Otherwise the tap
                // does nothing.
                if (!page.dirty) {
                    val context = anchor.context
                    val sheet = RowSheet(page.overlays().host as OverlayHost, 1)
                    val title = context.getString(R.string.account_sign_out)
                    val accountId = item.id
                    val confirm = context.getString(R.string.account_sign_out_confirm)
                    // The confirm row's action captures the page, the sheet and this exact
                    // account, so confirming acts on the account that was tapped.
                    val action = ThreeArgAction(page, sheet, item, 0)
                    RowSheet.populate(
                        sheet,
                        title,
                        listOf(RowItem(accountId, confirm, null, R.drawable.ic_sign_out, null, false, action, 116)),
                        null,
                        context.getString(R.string.account_sign_out_hint),
                        null,
                        20,
                    )
                    RowSheet.anchorTo(sheet, anchor, null, null, 14)
                }
                return Unit
            }
            5 -> {
                val preview = captured1 as CardStoryboardPreview
                val layout = captured2 as ChunkLayout
                val sheet = p as Bitmap?
                if (preview.spec === layout && preview.isShown && preview.hasWindowFocus() && sheet != null) {
                    preview.sheet = sheet
                    // Starts fully transparent. Any running animation is cancelled before the new
                    // 140 ms fade-in, so the fade always begins from 0.
                    preview.alpha = 0.0f
                    preview.invalidate()
                    preview.animate().cancel()
                    preview.animate().alpha(1.0f).setDuration(140L).start()
                    // Posts hideRunnable to run 750 ms after the fade starts.
                    preview.postDelayed(preview.hideRunnable, 750L)
                }
                return Unit
            }
            6 -> {
                val holder = captured1 as BaseViewHolder<*>
                val adapter = captured2 as VideoGridAdapter
                // Runs when a grid item's focus changes. The holder's active state always follows
                // focus before anything else happens.
                val focused = p as Boolean
                holder.setActive(focused)
                val focus = adapter.focusTracker
                val itemView = holder.itemView
                if (!focused) {
                    // When focus leaves, the tracker is cancelled only if its current view is this
                    // item's view. Losing focus on any other view leaves the tracker's pending
                    // work alone.
                    if (itemView === focus.currentView) {
                        focus.cancel()
                    }
                } else if (adapter.onVideoOpen != null || adapter.onRetry != null) {
                    val video = adapter.getIdAt(holder.bindingAdapterPosition)
                    if (video != null) {
                        val retry = adapter.onRetry
                        focus.schedule(
                            itemView,
                            if (retry != null) BrowseTask(retry, adapter, holder, video, 0) else null,
                            ThreeArgAction(adapter, holder, video, 6),
                        )
                    }
                }
                // The prefetch gate (a grid refresh) runs only for a focused holder past position 0.
                if (focused && holder.bindingAdapterPosition > 0) {
                    adapter.prefetchGate.invoke()
                }
                return Unit
            }
            7 -> {
                val holder = captured1 as RequestCache
                val key = captured2 as String
                val result = p as Result<ChannelInfo>
                // Removes all waiters for the key in one step, so a request for the same key made
                // after this point starts a new load instead of joining this one.
                val pending = (holder.pending as HashMap<String, List<(Result<ChannelInfo>) -> Unit>>).remove(key)
                // A missing entry becomes an empty list. The waiters are copied before any of them
                // is called.
                val waiters = (pending ?: emptyList()).toList()
                val info = result.getOrNull()
                // Only successes are cached. A failure still reaches every waiter but leaves no
                // cache entry, so the next request for the key tries again.
                if (info != null) {
                    (holder.cache as TypedLruCache<String, ChannelInfo>).put(key, info)
                }
                // Every waiter receives the same Result object, whether it holds a success or a
                // failure.
                for (waiter in waiters) {
                    waiter.invoke(result)
                }
                return Unit
            }
            8 -> {
                val page = captured1 as ChannelPage
                val finish = captured2 as (Result<ItemPage>) -> Unit
                val result = p as Result<List<ChannelTab>>
                // A failure goes straight to finish. On success the page builds one feed per tab.
                val failure = result.exceptionOrNull()
                if (failure == null) {
                    val items = result.getOrThrow()
                    // Fills the name only if it is still blank. It scans the tabs in order and
                    // takes the first non-blank channel name from items of this channel. Any tab
                    // type other than video or playlist throws NoWhenBranchMatchedException.
                    if (page.name.text.isBlank()) {
                        for (item in items) {
                            val title = when (item) {
                                is VideoTab -> item.source.items.filterIsInstance<Video>()
                                    .firstOrNull { it.channelId == page.channelId && !it.channelName.isBlank() }
                                    ?.channelName
                                is PlaylistTab -> item.source.items.filterIsInstance<Playlist>()
                                    .firstOrNull { it.channelId == page.channelId && !it.channel.isBlank() }
                                    ?.channel
                                else -> throw NoWhenBranchMatchedException()
                            }
                            // Stops at the first tab that yields a name, so later tabs never
                            // overwrite it.
                            if (title != null) {
                                page.name.text = title
                                break
                            }
                        }
                    }
                    // With no tabs, finish gets an empty item list and a null second value, and
                    // none of the tab UI below is set up.
                    if (items.isEmpty()) {
                        finish.invoke(Result.success(ItemPage(emptyList<Any?>(), null)))
                    } else {
                        // Hides the feed spinner, then builds one FeedState per tab in tab order.
                        page.panel.loadingView.visibility = View.GONE
                        // Each FeedState gets its own adapter and a TabPageLoader that carries the
                        // tab and its index. Video tabs use a thumbnail adapter bound through the
                        // feed binder, and playlist tabs use a playlist adapter.
                        page.feeds = items.mapIndexed { index, item ->
                            val binder = page.feedBinder
                            val channelId = page.channelId
                            val repository = page.repository
                            val imageLoader = repository.imageLoader
                            val loaded = Ref.BooleanRef()
                            when (item) {
                                is VideoTab -> {
                                    val adapter = VideoGridAdapter(imageLoader)
                                    BrowsePresenter.bindMenuHandlers(binder, adapter, false, null, null, ChannelPageAction(page, 0))
                                    FeedState(
                                        adapter,
                                        R.string.channel_empty,
                                        R.string.channel_empty_hint,
                                        TabPageLoader(repository, channelId, loaded, item, index, 0),
                                    )
                                }
                                is PlaylistTab -> {
                                    val adapter = PlaylistCardAdapter(imageLoader, 1)
                                    binder.bindPlaylists(adapter)
                                    FeedState(
                                        adapter,
                                        R.string.channel_empty,
                                        R.string.channel_empty_hint,
                                        TabPageLoader(repository, channelId, loaded, item, index, 1),
                                    )
                                }
                                else -> throw NoWhenBranchMatchedException()
                            }
                        }
                        // Swaps the loading indicator for the tab bar, which then fades in from
                        // transparent over 220 ms.
                        page.tabsLoading.visibility = View.GONE
                        page.tabBar.visibility = View.VISIBLE
                        val tabBar = page.tabBar
                        tabBar.alpha = 0.0f
                        tabBar.animate()
                            .alpha(1.0f)
                            .setDuration(220L)
                            .setInterpolator(FadeInterpolator.emphasized)
                            .start()
                        // The controller pairs titles with feeds by position, so page.feeds must
                        // stay in the same order as items.
                        val controller = TabFeedController(
                            page.tabBar,
                            page.panel,
                            items.map { it.key },
                            page.feeds,
                        )
                        page.tabsController = controller
                        val size = page.feeds.size
                        // Gives each tab a generated view id so focus links can point at it.
                        // Pressing Up from any tab moves focus to the subscription button.
                        for (position in 0 until size) {
                            val tab = page.tabBar.tabAt(position)
                            tab.id = View.generateViewId()
                            tab.nextFocusUpId = R.id.channel_subscription
                        }
                        // Down from each header button goes to the first tab. tabAt(0) exists here
                        // because the empty case was handled above.
                        for (header in listOf(page.subscription, page.playAll, page.search, page.about)) {
                            header.nextFocusDownId = page.tabBar.tabAt(0).id
                        }
                        // The tab-selected callback and the panel key handler are attached before
                        // selectFirst, so both are in place when the first tab gets selected.
                        controller.onTabSelected = BrowseCallback(page, 0)
                        page.panel.keyHandler = PairHandler(7, controller, page)
                        TabFeedController.selectFirst(controller)
                    }
                } else {
                    finish.invoke(Result.failure(failure))
                }
                return Unit
            }
            9 -> {
                val holder = captured1 as BaseCardHolder
                val expected = captured2 as MediaItem
                val result = p as Drawable?
                holder.thumbnailRequest = null
                // The drawable is applied only if it loaded, the holder is still bound to the same
                // item instance and its view is still focused. Animated drawables are started so
                // that they play.
                if (result != null && holder.boundItem === expected && holder.itemView.isFocused) {
                    holder.loadedDrawable = result
                    holder.thumbnailView.setImageDrawable(result)
                    (result as? Animatable)?.start()
                }
                return Unit
            }
            10 -> {
                val screen = captured1 as BrowseView
                val item = captured2 as comments.CandidateLookup
                val history = p as ItemsState
                // Reads the looked-up item when the callback runs, not when it was created, so a
                // later change to the lookup is seen. A null item is passed through as is.
                screen.render(history, item.comment, null, null)
                return Unit
            }
            11 -> {
                val screen = captured1 as BrowseView
                val channelId = captured2 as String
                val history = p as ItemsState
                // Same update as branch 10, but it is keyed by the channel id and passes no item.
                screen.render(history, null, channelId, null)
                return Unit
            }
            12 -> {
                val spans = captured1 as List<ThumbnailSpan>
                val view = captured2 as TextView
                val bitmap = p as Bitmap?
                if (bitmap != null) {
                    for (span in spans) {
                        span.bitmap = bitmap
                    }
                    view.invalidate()
                }
                return Unit
            }
            13 -> {
                val page = captured1 as SignInPage
                val feed = captured2 as FeedState
                val matcher = p as VideoMatcher
                val panel = page.panel
                // Does nothing when the page has no panel. The matching ids go into a
                // LinkedHashSet, so duplicates collapse and the match order is kept.
                if (panel != null) {
                    val matches = (feed.pager.state.items as List<Video>).filter { matcher.matches(it) }
                    val ids = LinkedHashSet<String>()
                    for (item in matches) {
                        ids.add(item.id)
                    }
                    panel.updateMatches(feed, ids)
                    // Caches the feed's items only for the feed on screen, and only while the
                    // page's account is still the current one. A late result for a different
                    // account therefore never reaches the cache.
                    if (feed === page.currentFeed) {
                        val accountId = page.accountId
                        val current = (page.repository as YouTubeContentRepository).accounts.current()
                        if (accountId == current?.id) {
                            (page.recommendationsCache as VideoListReporter).report(page.accountId, feed.pager.state.items as List<Video>)
                        }
                    }
                }
                return Unit
            }
            14 -> {
                val panel = captured1 as VideoDetailPanel
                val videoId = captured2 as String
                val result = p as Result<VideoInfo>
                // Drops the result if the panel was released or now shows another video. Otherwise
                // it stores the info (null on failure), records whether the load failed, and
                // re-renders.
                if (!panel.released && panel.videoId == videoId) {
                    panel.pendingRequest = null
                    panel.info = result.getOrNull()
                    panel.infoFailed = result.isFailure
                    panel.render(null)
                }
                return Unit
            }
            15 -> {
                val panel = captured1 as VideoDetailPanel
                val item = captured2 as Video
                val done = p as (Any?) -> Unit
                val repository = panel.repository
                // The playlist is read from the panel's current state when the callback runs, not
                // when it was created.
                val playlistId = panel.node.page.playlist.id
                val videoId = item.id
                val playlists = repository.playlists
                val edit = PlaylistEditTask(playlists, videoId, 1)
                // The account id is taken from the provider at call time and must be a String. The
                // edit is then queued as a write on the playlists worker with done as its
                // completion callback, and the write's return value is returned.
                val accountId = playlists.accountIdProvider.invoke() as String
                return playlists.worker.write(done, PlaylistSyncTask(accountId, false, playlistId, playlists, edit))
            }
            16 -> {
                val controller = captured1 as PlayerSeekController
                val accountId = captured2 as String
                val result = p as Result<VideoDetails>
                // pendingRequest is cleared even when the account has changed, because this
                // request is finished either way.
                controller.pendingRequest = null
                val current = (controller.repository as YouTubeContentRepository).accounts.current()
                // Applies the result only if the account that started the request is still
                // current. onFailure is taken and cleared in both outcomes, so it runs at most
                // once: a success opens the owner, and a failure runs the saved fallback.
                if (current?.id == accountId) {
                    val fallback = controller.onFailure
                    controller.onFailure = null
                    if (result.exceptionOrNull() == null) {
                        controller.openOwner(result.getOrThrow().ownerId)
                    } else {
                        fallback?.invoke()
                    }
                }
                return Unit
            }
            17 -> {
                val controller = captured1 as ChannelSubscribeController
                val accountId = captured2 as String
                val result = p as Result<Boolean>
                // Clears the request first, then, if the account still matches, stores the result
                // (null on failure) and rebuilds the UI state from it.
                controller.pendingRequest = null
                val current = (controller.repository as YouTubeContentRepository).accounts.current()
                if (current?.id == accountId) {
                    controller.subscribed = result.getOrNull()
                    controller.applyState(controller.buildState())
                }
                return Unit
            }
            18 -> {
                val view = captured1 as RecyclerView?
                val adapter = captured2 as VideoGridAdapter
                val itemId = p as String
                // Posts the update to the RecyclerView's message queue instead of running it now.
                // With a null view nothing is posted.
                view?.post(PostedTask(adapter, view, itemId, 9))
                return Unit
            }
            19 -> {
                val holder = captured1 as VideoCardHolder
                val item = captured2 as Video
                val story = p as ChunkLayout
                // Keeps the storyboard only if the holder still shows this video and its view has
                // focus. If a preview was waiting for it, the preview starts at once.
                if (holder.boundVideoId == item.id && holder.itemView.isFocused) {
                    holder.storyboard = story
                    if (holder.previewPending) {
                        holder.startPreview(item)
                    }
                }
                return Unit
            }
            20 -> {
                val items = captured1 as List<Video>
                val selected = captured2 as List<Video>
                // A predicate by index: it is true if the video at index p shares an id with any
                // selected video. For example, with selected ids {a, c}, the index of video b
                // gives false. An index outside items throws.
                val item = items[p as Int]
                return selected.any { it.id == item.id }
            }
            21 -> {
                val page = captured1 as VideoActionMenus
                val anchor = captured2 as View?
                val proceed = p as () -> Unit
                val host = page.overlays().host as OverlayHost
                // anchor!! throws a NullPointerException when no anchor was captured. proceed is
                // handed to the confirm dialog together with the configured confirm style.
                BrowseDialogs.confirm(host, anchor!!, page.options().confirmStyle, proceed)
                return Unit
            }
            22 -> {
                // Maps the subscription set to a flag, then runs the branch-17 body of the wrapped callback.
                val outer = captured1 as BranchLambda
                val channelId = captured2 as String
                // Turns the set into a true or false for this channel, and a failure stays a
                // failure.
                val result = (p as Result<SubscriptionSet>).map { it.channelIds.contains(channelId) }
                // outer must be a branch-17 instance, because its captures are read as that
                // branch's controller and account id.
                val controller = outer.captured1 as ChannelSubscribeController
                val accountId = outer.captured2 as String
                controller.pendingRequest = null
                val current = (controller.repository as YouTubeContentRepository).accounts.current()
                if (current?.id == accountId) {
                    controller.subscribed = result.getOrNull()
                    controller.applyState(controller.buildState())
                }
                return Unit
            }
            23 -> {
                val client = captured1 as YouTubeHistoryService
                val token = captured2 as RequestToken
                val scope = p as CancellationToken
                // Only the request still marked as active fetches, and a superseded token is
                // ignored. The token's account id must be a String.
                if (client.cachedAccount === token) {
                    client.fetch(token.values as String, scope, DeferredAction(18, client, token))
                }
                return Unit
            }
            24 -> {
                val source = captured1 as ContentServiceAccess
                val videos = captured2 as Lazy<*>
                val ready = p as (Any?) -> Unit
                // Queues a ValueTask over the lazy videos as a read on the worker, with ready as
                // the callback, and returns whatever read returns.
                return source.worker.read(ready, ValueTask(12, videos))
            }
            25 -> {
                val request = captured1 as LibraryRequest
                val source = captured2 as ContentServiceAccess
                val scope = p as CancellationToken
                // Loads the subscriptions of the request's account. All account checks and the
                // load itself run inside one lock on the sign-in service, so other code that locks
                // it cannot switch accounts in between.
                val accountId = request.id
                val section = RequestSource.GUIDE
                val service = YouTubeSignInService.instance()
                val startedAt = SystemClock.elapsedRealtime()
                val subscriptions = synchronized(service!!) {
                    // Cancellation is checked before each account check and again after the lock
                    // is released, so a cancelled scope stops before loading and before building
                    // results.
                    scope.throwIfCancelled()
                    SystemClock.elapsedRealtime()
                    // Fails with SIGN_IN_REQUIRED when the request has no account or a different
                    // account is selected. The same check is repeated after checkAuth, so the load
                    // runs only while that account is still selected.
                    if (accountId == null || AccountKeys.keyFor(service.selectedAccount) != accountId) {
                        throw ContentException(ErrorKind.SIGN_IN_REQUIRED, null, null, 6)
                    }
                    service.checkAuth()
                    if (AccountKeys.keyFor(service.selectedAccount) != accountId) {
                        throw ContentException(ErrorKind.SIGN_IN_REQUIRED, null, null, 6)
                    }
                    scope.throwIfCancelled()
                    SystemClock.elapsedRealtime()
                    // A null result from the subscription loader becomes an UNAVAILABLE
                    // ContentException.
                    try {
                        (source.feedApi.value as SubscriptionListLoader).load()
                            ?: throw ContentException(ErrorKind.UNAVAILABLE, null, null, 6)
                    } finally {
                        if (SystemClock.elapsedRealtime() - startedAt + scope.startTime > 250L) {
                            section.toString()
                        }
                    }
                }
                scope.throwIfCancelled()
                // Channel ids go into a HashSet for membership tests such as the contains check in
                // branch 22.
                val channelIds = HashSet<String>()
                for (subscription in subscriptions) {
                    channelIds.add(subscription.channelId)
                }
                // The videos are built lazily: only when the set's branch-24 loader first runs its
                // read task, and at most once.
                val videos = lazy(DeferredAction(20, subscriptions, source))
                return SubscriptionSet(channelIds, BranchLambda(24, source, videos))
            }
            26 -> {
                val session = captured1 as LoungeSession
                val connection = captured2 as LoungeConnection
                val value = p as String
                // The new screen id is kept for reconnects and bound at once.
                session.screenId = value
                connection.updateCode(value)
                return Unit
            }
            27 -> {
                val lastItems = captured1 as Ref.ObjectRef<Any?>
                val wrapped = captured2 as Ref.ObjectRef<Any?>
                val items = p as List<*>
                // Memoizes by identity. The wrapped list is recomputed only when a different list
                // instance arrives, and passing the same instance again returns the cached result
                // even if its contents changed.
                if (lastItems.element !== items) {
                    lastItems.element = items
                    wrapped.element = m7.f_2(items)
                }
                return wrapped.element as List<*>
            }
            28 -> {
                val previous = captured1 as VideoQuality?
                val menu = captured2 as PlayerSettingsMenu
                val quality = p as VideoQuality?
                return if (quality == null) {
                    if (previous != null) {
                        (menu.selector as TrackSelector).restore(previous)
                    } else {
                        null
                    }
                } else {
                    (menu.selector as TrackSelector).select(quality)
                }
            }
            else -> {
                val menu = captured1 as PlayerSettingsMenu
                val group = captured2 as CandidateLookup
                val option = p as TrackOption
                // Default arm for any other branch number: it selects the option within the
                // group's option list, which is read at call time and must be an ArrayList.
                return (menu.selector as TrackSelector).selectOption(option, group.value as ArrayList<TrackOption>)
            }
        }
    }
}
