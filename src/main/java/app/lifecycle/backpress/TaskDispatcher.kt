/*
 * Packs many small deferred actions into one function object, where the kind number fixed at
 * construction picks the branch that invoke runs against target. Each branch casts target to the
 * one type it expects, so a kind paired with the wrong target fails with ClassCastException when
 * invoked, not when built. Branches that only act return Unit. Others return a value: a Boolean
 * saying whether a pending item was shown, a view, a count, a list or a newly created API object.
 * Kinds 0 to 28 have their own branch, and every other value falls into the last one.
 */
package app.lifecycle.backpress

import androidx.recyclerview.widget.RecyclerView
import com.dortevo.youtubeapi.app.nsigsolver.runtime.Script
import com.dortevo.youtubeapi.app.playerdata.WebPlayerDataExtractor
import com.dortevo.youtubeapi.chat.impl.ChatItemImpl
import com.dortevo.youtubeapi.playlist.PlaylistApi
import com.dortevo.youtubeapi.service.internal.FormatInfoWrapper
import app.dispatch.ComponentHolder
import dev.prilaria.tv.browse.VideoActionMenus
import dev.prilaria.tv.browse.VideoGrid
import dev.prilaria.tv.browse.isPlayingLive
import dev.prilaria.tv.browse.reloadVideo
import dev.prilaria.tv.content.Cancellable
import dev.prilaria.tv.content.BrowseService
import dev.prilaria.tv.content.HomeTabsController
import dev.prilaria.tv.content.youtube.ActionsRequester
import dev.prilaria.tv.content.youtube.PlaylistSaveStateFetcher
import dev.prilaria.tv.content.youtube.YouTubeStreamSource
import dev.prilaria.tv.search.SearchPage
import dev.prilaria.tv.search.SearchPage2
import dev.prilaria.tv.ui.RowSheet
import kotlin.jvm.internal.Ref
import retrofit2.Retrofit
import widgets.SeekThumbnails

/**
 * Also a Kotlin zero-argument function, so an instance can go wherever a () -> Any? callback is
 * expected.
 */
class TaskDispatcher(
    @JvmField val kind: Int,
    @JvmField val target: Any?
) : () -> Any? {

    /**
     * Always builds a kind 11 dispatcher that stores callback as its target.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(callback: Function1<*, *>, controller: BrowseService) : this(11, callback)

    override fun invoke(): Any? {
        val owner = target
        return when (kind) {
            0 ->
                BackPressedCallbackImpl(owner as BackPressedOwner)

            1 ->
                Script.a(owner as Script)

            2 -> {
                (owner as VideoActionMenus).cancelPending()
                kotlin.Unit
            }

            3 -> {
                ((owner as Ref.ObjectRef<*>).element as Cancellable?)?.cancel()
                kotlin.Unit
            }

            4 ->
                (owner as dev.prilaria.tv.browse.CommentSheet).list

            5 -> {
                (((owner as ComponentHolder).target as android.widget.TextView)).visibility =
                    android.view.View.GONE
                kotlin.Unit
            }

            // Returns false when no order is pending. Otherwise it releases the options before
            // showing them with that order, and returns true.
            6 -> {
                val p = owner as dev.prilaria.tv.browse.PlaylistOptions
                val order = p.pendingOrder
                if (order == null) {
                    false
                } else {
                    p.release()
                    p.showOrderOptions(order)
                    true
                }
            }

            7 -> {
                val pc = owner as dev.prilaria.tv.browse.PlayerSeekController
                // Both checks must pass. With no player view, or with a live stream, the branch
                // does nothing.
                if (pc.playerView != null && !pc.isPlayingLive) {
                    pc.reloadVideo()
                }
                kotlin.Unit
            }

            8 -> {
                val s = owner as dev.prilaria.tv.browse.ChannelSubscribeController
                // A released controller never refreshes. Otherwise it refreshes only when the
                // stored channel id differs from the current account id, so two nulls count as a
                // match.
                if (!s.released) {
                    val previous = s.lastChannelId
                    val account = (s.source as dev.prilaria.tv.content.youtube.YouTubeContentRepository)
                        .accountStore.current()?.id
                    if (previous != account) s.refresh()
                }
                kotlin.Unit
            }

            // Returns a view for focus, or null, and never Unit.
            9 -> {
                val sp = owner as dev.prilaria.tv.browse.SubscriptionsPage
                val panel = sp.panel
                (panel.findFocusTarget()
                    ?: run {
                        // Falls back to the Unwatched row; null when that row is hidden.
                        val unwatched = sp.unwatched
                        if (unwatched.isShown) unwatched else null
                    })
            }

            10 ->
                (owner as VideoGrid).adapter?.itemCount ?: 0

            11 -> {
                @Suppress("UNCHECKED_CAST")
                val cb = owner as (Any?) -> Any?
                cb.invoke(BrowseService.signInRequired())
                kotlin.Unit
            }

            // Reading value forces the lazy on first use, and a value that is not a List throws
            // ClassCastException.
            12 ->
                (owner as Lazy<*>).value as List<*>

            // The user agent is read only when the current client needs a TV PoT and the device
            // declares WebView support, because WebSettings depends on a WebView.
            13 -> {
                val source = owner as YouTubeStreamSource
                val context = source.context
                if (FormatInfoWrapper.getActualClient().isTvPotRequired() &&
                    context.packageManager.hasSystemFeature("android.software.webview")
                ) {
                    android.webkit.WebSettings.getDefaultUserAgent(context)
                }
                kotlin.Unit
            }

            // Calls the provider on every invocation and creates a fresh PlaylistApi from the
            // Retrofit it returns. Kind 15 does the same through ActionsRequester.
            14 ->
                (((owner as PlaylistSaveStateFetcher).clientProvider.invoke()) as Retrofit).create(
                    PlaylistApi::class.java
                )

            15 ->
                (((owner as ActionsRequester).retrofitProvider.invoke())
                    as Retrofit).create(PlaylistApi::class.java)

            16 -> {
                val sc = owner as dev.prilaria.tv.player.SkipSegmentController
                sc.controls.skipButton.visibility = android.view.View.GONE
                kotlin.Unit
            }

            // Does nothing when no overlay handle is set. Otherwise the handle's state must be an
            // ActionTask.
            17 -> {
                val mb = owner as dev.prilaria.tv.player.MenuBuilder
                mb.overlayHandle?.let {
                    (it.state as dev.prilaria.tv.account.ActionTask).invoke()
                }
                kotlin.Unit
            }

            18 -> {
                (owner as SeekThumbnails).view.visibility = android.view.View.GONE
                kotlin.Unit
            }

            19 -> {
                val sp = owner as SearchPage
                sp.termMenu = null
                if (sp.menuDeferred) sp.showDeferredMenu()
                kotlin.Unit
            }

            // Acts only while focusEnabled is false and the feed's load state is EMPTY, and it
            // sets the flag so later calls skip. The query box is made focusable before
            // requestFocus, which a non-focusable view refuses.
            20 -> {
                val sp = owner as SearchPage2
                if (!sp.focusEnabled && sp.feed.pager.state.status == dev.prilaria.tv.content.LoadState2.EMPTY) {
                    sp.focusEnabled = true
                    sp.queryBox.isFocusable = true
                    sp.queryBox.requestFocus()
                    sp.showKeyboard(sp.queryBox)
                }
                kotlin.Unit
            }

            // Follows the same contract as kind 6: false when nothing is pending, true after the
            // pending category is shown.
            21 -> {
                val h = owner as HomeTabsController
                val pending = h.pending
                if (pending == null) {
                    false
                } else {
                    h.showCategory(pending)
                    true
                }
            }

            22 ->
                owner as RecyclerView

            23 -> {
                (owner as dev.prilaria.tv.settings.SettingsPage).navigator
                    .openPage(dev.prilaria.tv.settings.SettingsPanelPage())
                kotlin.Unit
            }

            24 ->
                (owner as RowSheet).rows

            25 -> {
                dev.prilaria.tv.update.UpdateManager.listeners.remove(owner as () -> Unit)
                kotlin.Unit
            }

            // Kinds 26 to 28 and the fallback pass target to a static helper on its own class and
            // return whatever that helper yields.
            26 ->
                WebPlayerDataExtractor.a(owner as WebPlayerDataExtractor)

            27 ->
                ChatItemImpl.a(owner as ChatItemImpl)

            28 ->
                com.dortevo.youtubeapi.common.models.impl.NotificationStateImpl.a(
                    owner as com.dortevo.youtubeapi.common.models.impl.NotificationStateImpl
                )

            else ->
                com.dortevo.youtubeapi.common.models.impl.mediagroup.ChannelListMediaGroup.h(owner as com.dortevo.youtubeapi.common.models.impl.mediagroup.ChannelListMediaGroup)
        }
    }
}
