/*
 * Loads and shows a channel's About sheet. showAbout builds a RowSheet and an ActionTask refresher
 * and keeps the refresher in pendingUpdate. It then opens the sheet with a TaskFilter that shares
 * the refresher, starts the channel load once and renders at once. loadChannel requests the
 * channel page through the repository's pager factory with a DispatchLambda callback. The returned
 * handle goes in channelPage, and a non-null channelPage marks a load as started.
 */
package dev.prilaria.tv.browse

import android.content.Context
import android.view.View
import dev.prilaria.tv.DispatchLambda
import dev.prilaria.tv.R
import dev.prilaria.tv.account.ActionTask
import dev.prilaria.tv.content.ChannelAbout
import dev.prilaria.tv.content.youtube.CancelFlag
import dev.prilaria.tv.content.youtube.ContentTask
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.ui.RowSheet
import kotlin.jvm.internal.Ref
import dev.prilaria.tv.content.youtube.*

/** The sheet-closed action (kind 0) under the name showAbout uses: it drops the refresher it shares. */
typealias TaskFilter = PendingUpdateAction

class ChannelAboutController(
    val overlays: OverlayHost,
    val repository: YouTubeContentRepository,
    val channelId: String,
    val navigator: BrowseValueProvider,
) {
    val context: Context = overlays.getContext()

    var channelInfo: ChannelAbout? = null
    var channelPage: CancelFlag? = null
    var loading: Boolean = false
    var pendingUpdate: Function0<Any?>? = null

    /** Told whether the channel offers play-all, once its details are known. */
    var callback: ((Boolean) -> Unit)? = null

    /** The names the sheet's renderer (ActionTask kind 1) reads: the details, the failed flag, the running load. */
    val about: ChannelAbout? get() = channelInfo
    val loadFailed: Boolean get() = loading
    var pendingLoad: CancelFlag?
        get() = channelPage
        set(value) { channelPage = value }

    /** The channel name shown under the About sheet's title. */
    val subtitle: BrowseValueProvider
        get() = navigator

    fun showAbout(view: View, o: Any?) {
        val l1 = this
        val t_ = RowSheet(l1.overlays, 1)

        val string = l1.context.getString(R.string.channel_about)
        // the sheet content refresher, shared with the sheet callback through this ref
        val update = Ref.ObjectRef<Function0<Any?>>()
        val g_ = ActionTask(t_, l1, view, o, string, update)
        // The ref is filled after construction, so the TaskFilter and the final call reach the
        // same refresher.
        update.element = g_
        (l1.pendingUpdate) = g_
        t_.show(view, onDismiss = TaskFilter(l1, update, 0))
        // A load starts only when there is neither data nor a running request, so reopening the
        // sheet doesn't request the channel again.
        if (l1.channelInfo == null && l1.channelPage == null) {
            l1.loadChannel()
        }
        // Renders immediately with whatever channelInfo holds so far.
        update.element.invoke()
    }

    fun loadChannel(): Unit {
        loading = false
        val k_ = DispatchLambda(1, this)

        val ct = ContentTask(this.channelId, this.repository.mediaRepository, 4)


        val page = this.repository.mediaRepository
        this.channelPage = page.pagerFactory.createChannelPage(k_, ct)

    }

    companion object {
        /**
         * Companion fields, so these lock objects are shared by every controller instance.
         */
        @JvmField
        val loadLock: Any = Any()
        @JvmField
        val updateLock: Any = Any()
    }

}
