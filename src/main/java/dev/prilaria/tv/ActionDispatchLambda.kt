/*
 * Bundles nine one-argument callbacks into one class. The constructor captures up to four values,
 * and caseIndex picks the branch that invoke runs. Each branch casts the captures back to their
 * real types. It also casts the argument to the result it receives, such as a resume point, a
 * bitmap, a list of span items or a Result. Most branches first check that captured state still
 * holds: the same signed-in account id, the same bound comment, or an overlay or menu that is
 * still open. Late results from async work are dropped instead of touching stale UI, and invoke
 * always returns Unit.
 */
package dev.prilaria.tv

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import dev.prilaria.tv.account.ActionRunner
import dev.prilaria.tv.browse.BrowseCallback2
import dev.prilaria.tv.browse.BrowseDialogs
import dev.prilaria.tv.browse.CommentViewHolder
import dev.prilaria.tv.browse.PlaylistMenu
import dev.prilaria.tv.browse.SpanItem
import dev.prilaria.tv.browse.VideoActionMenus
import dev.prilaria.tv.content.BrowseService
import dev.prilaria.tv.content.Channel
import dev.prilaria.tv.content.Comment
import dev.prilaria.tv.content.ContentFilterState
import dev.prilaria.tv.content.HomeTabsEditor
import dev.prilaria.tv.content.HomeTabsRepository
import dev.prilaria.tv.content.LoadState
import dev.prilaria.tv.content.Notification
import dev.prilaria.tv.content.Owner
import dev.prilaria.tv.content.TrackRegistry
import dev.prilaria.tv.content.SubscriptionSet
import dev.prilaria.tv.content.youtube.LookupOwner
import dev.prilaria.tv.content.youtube.SessionPair
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.content.youtube.YouTubeStreamSource
import dev.prilaria.tv.focus.FocusScope
import dev.prilaria.tv.launcher.ResumePoint
import dev.prilaria.tv.library.LibraryPage
import dev.prilaria.tv.player.ItemRequest
import dev.prilaria.tv.player.PlaybackQueue
import dev.prilaria.tv.player.StreamResolveHandler
import dev.prilaria.tv.settings.HomeTabsSummaryAction
import dev.prilaria.tv.settings.SettingsPage
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.ui.FadeInterpolator
import dev.prilaria.tv.ui.RowSheet
import dev.prilaria.tv.ui.UiHelper
import app.lifecycle.backpress.TaskDispatcher as TaskDispatchCallback
import dev.prilaria.tv.browse.overlays
import kotlin.jvm.internal.Ref

// One-argument callbacks sharing a single class; caseIndex selects the behaviour.
class ActionDispatchLambda(
    val captureA: Any?,
    val captureC: Any?,
    val captureB: Any?,
    val captureD: Any?,
    val caseIndex: Int,
) : (Any?) -> Unit {

    /**
     * Moves its arguments into the primary slots: supplier goes to captureC, name to captureB and
     * view to captureD, with caseIndex fixed to 4. Branch 4 reads name back as the account id.
     */
    constructor(playlistMenu: PlaylistMenu, name: String, supplier: () -> Any?, view: View)
        : this(playlistMenu, supplier, name, view, 4)

    @Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
    override operator fun invoke(arg: Any?) {
        // caseIndex is a val, so one instance always runs the same branch; any value above 8 falls
        // through to the else branch.
        when (caseIndex) {
            0 -> {
                // A pending load finished; it only applies while the same account is signed in.
                val activity = captureA as MainActivity
                val loadState = captureC as LoadState
                val accountId = captureB as String
                val videoId = captureD as String
                // A null resume point leads to loading suggestions instead of starting playback.
                val resumePoint = arg as ResumePoint?
                activity.pendingLoad = null
                val repository = loadState as YouTubeContentRepository
                // Compared with the id captured when the load began; a signed-out account gives
                // null, which never equals the non-null captured id.
                val account = repository.accountStore.current()
                if (account?.id != accountId) {
                    // The result belongs to another account: drop it.
                    activity.pendingVideoId = null
                } else if (resumePoint == null) {
                    // Chains a second load with a CallbackDispatchLambda case 0 holding the same
                    // activity, state and account id, and leaves pendingVideoId set while it runs.
                    activity.pendingLoad = repository.loadVideo(videoId, CallbackDispatchLambda(activity, loadState, accountId, 0)::invoke)
                } else {
                    activity.pendingVideoId = null
                    // Plays the single resumed video from its saved position, flagged as autoplay,
                    // after pendingVideoId was cleared because the wait is over.
                    activity.startPlayback(ItemRequest(PlaybackQueue(resumePoint.video), startMs = resumePoint.positionMs), fromAutoplay = true)
                }
            }
            1 -> {
                // Close the sheet before handing the channel action to the menus.
                val rowSheet = captureA as RowSheet
                val menus = captureC as VideoActionMenus
                val view = captureB as View
                val channel = captureD as Channel
                // The ActionRunner case 4 carrying view, menus and channel is handed to
                // afterSignIn rather than run directly here.
                rowSheet.hide()
                menus.afterSignIn(ActionRunner(view, menus, channel, 4)::invoke)
            }
            2 -> {
                // Append the extra items only while the overlay still shows this view.
                val host = captureA as OverlayHost
                val view = captureC as View
                val inflater = captureB as LayoutInflater
                val scope = captureD as FocusScope
                val items = arg as List<SpanItem>
                // If the overlay now shows another view, the whole list is dropped; otherwise
                // items are appended in list order, and an empty list adds nothing.
                if (host.isCurrentPanel(view)) {
                    for (item in items) {
                        BrowseDialogs.addMenuItem(inflater, scope, host, view, item)
                    }
                }
            }
            3 -> {
                val holder = captureA as CommentViewHolder
                val comment = captureC as Comment
                // A predicate called with the loaded bitmap; its result is cast to Boolean and
                // decides whether the image fades in.
                val shouldFade = captureB as (Any?) -> Any?
                val view = captureD as ImageView as ImageView
                val bitmap = arg as Bitmap?
                // The row may have been rebound to another comment before the bitmap arrived.
                if (holder.item === comment && bitmap != null && shouldFade.invoke(bitmap) as Boolean) {
                    // Starts fully transparent and animates to opaque over 220 ms; with no bitmap
                    // or a false predicate the alpha is left untouched.
                    view.setAlpha(0.0f)
                    view.animate().alpha(1.0f).setDuration(220L)
                        .setInterpolator(FadeInterpolator.instance).start()
                }
            }
            4 -> {
                // Apply the write result only while the menu is open for the same account.
                val playlistMenu = captureA as PlaylistMenu
                val accountId = captureB as String
                val onSuccess = captureC as () -> Any?
                val view = captureD as View
                val result = arg as Result<*>
                // The subscription is cleared whatever the outcome, even when the menu is already
                // closed.
                playlistMenu.subscription = null
                if (!playlistMenu.closed) {
                    val account = playlistMenu.repository.accountStore.current()
                    // A result for another account leaves selected and the menu as they are.
                    if (account?.id == accountId) {
                        playlistMenu.selected = false
                        if (result.isSuccess) {
                            onSuccess.invoke()
                        } else {
                            // canDelete is read before it is cleared, so the delete entry is
                            // offered at most once. For example, the first failure with true
                            // passes R.string.playlist_delete, and a later failure passes null.
                            val canDelete = playlistMenu.canDelete
                            playlistMenu.canDelete = false
                            playlistMenu.showMenu(if (canDelete) R.string.playlist_delete else null)
                            // No toast for a view already detached from its window.
                            if (view.isAttachedToWindow()) {
                                UiHelper.showToast(view, R.string.playlist_manage_write_failed)
                            }
                        }
                    }
                }
            }
            5 -> {
                // A shared holder, so whoever else holds the same ref sees the value stored here
                // once config returns.
                val ref = captureA as Ref.ObjectRef<Any?>
                val browseCallback = captureC as BrowseCallback2
                val browseService = captureB as BrowseService
                val owner = captureD as Owner?
                val result = arg as Result<*>
                val error = result.exceptionOrNull()
                // On success the SubscriptionSet's config (the videos' loader) is invoked with a CallbackDispatchLambda
                // case 8 over the callback, service and owner, and its return value is stored in
                // ref. On failure the same exception is passed on in a new failure Result.
                if (error == null) {
                    ref.element = (result.getOrNull() as SubscriptionSet).config.invoke(CallbackDispatchLambda(browseCallback, browseService, owner, 8))
                } else {
                    browseCallback.invoke(Result.failure<Any?>(error))
                }
            }
            6 -> {
                val source = captureA as YouTubeStreamSource
                val owner = captureC as LookupOwner
                val handler = captureB as StreamResolveHandler
                val filterState = captureD as ContentFilterState
                val pair = arg as SessionPair
                // A stale lookup owner drops the session pair, and in that case the handler is
                // never called from this branch.
                if (source.isCurrent(owner)) {
                    handler.invoke(source.resolve(pair, filterState))
                }
            }
            7 -> {
                // Pass the result on, or a sign-in error once the owner is no longer current.
                val handler = captureA as StreamResolveHandler
                val source = captureC as YouTubeStreamSource
                val owner = captureB as LookupOwner
                val filterState = captureD as ContentFilterState
                val result = arg as Result<*>
                // Unlike branch 6, the handler is always called. A failed result stays failed
                // through map, and a success is resolved with the filter state. A stale owner
                // gives the sign-in error whatever the result held.
                val outcome: Result<Any?> = if (source.isCurrent(owner)) {
                    result.map { source.resolve(it as SessionPair, filterState) }
                } else {
                    Result.failure(YouTubeStreamSource.signInRequiredError())
                }
                handler.invoke(outcome)
            }
            8 -> {
                // Hide the notification only while the page still belongs to the signed-in account;
                // the failure toast only for a view that is still on screen.
                val libraryPage = captureA as LibraryPage
                val key = captureC as Pair<*, *>
                val notification = captureB as Notification
                val view = captureD as View
                val result = arg as Result<*>
                // The key leaves selectedItems first, whatever the result.
                libraryPage.selectedItems.remove(key)
                // For example, after an account switch the page's userId no longer equals the
                // current account id, so neither removal nor toast happens.
                if (notification.owner == libraryPage.userId) {
                    val userId = libraryPage.userId
                    val account = (libraryPage.source as YouTubeContentRepository).accountStore.current()
                    if (userId == account?.id) {
                        if (result.isSuccess) {
                            val panel = libraryPage.panel
                            // The notification is removed from the notifications section by its
                            // video id.
                            panel.removeItem(libraryPage.notificationsSection, notification.video.id)
                        } else if (view.isAttachedToWindow() && view.isShown()) {
                            UiHelper.showToast(view, R.string.notification_hide_failed)
                        }
                    }
                }
            }
            else -> {
                // Open the home tabs sheet for the tapped row.
                val settingsPage = captureA as SettingsPage
                val tabsRepository = captureC as HomeTabsRepository
                val ref = captureB as Ref.ObjectRef<Any?>
                val context = captureD as Context
                val view = arg as View
                // One action instance is shared by the service and the sheet. start(null) runs
                // before the sheet is shown against the tapped view, with a TaskDispatchCallback
                // case 21 bound to the service.
                val action = HomeTabsSummaryAction(tabsRepository, ref, context)
                val browseService = HomeTabsEditor(settingsPage.shell().overlays as OverlayHost, tabsRepository, action)
                browseService.start(null)
                (browseService.sheet as RowSheet).show(view, TaskDispatchCallback(21, browseService), action)
            }
        }
        return Unit
    }
}
