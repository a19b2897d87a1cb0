/*
 * Packs one of several deferred actions into a single no-argument function object: each
 * constructor fixes a kind and reorders its arguments into six untyped slots, and invoke casts the
 * slots back according to kind. Kinds 0 to 5 cover an account switch, the channel-about sheet, a
 * paged fetch, a speed change, a settings option and a subscription toggle; kind 6 and any other
 * unmatched kind fall through to refreshing the like and subscribe buttons. The slot order each
 * constructor writes must match the casts in invoke, or the call fails with a ClassCastException
 * when it runs. Kinds 0 and 2 are only reachable through the generic constructor.
 */
package dev.prilaria.tv.account

import dev.prilaria.tv.content.youtube.fetchAccountsAsync
import android.content.Context
import android.view.View
import dev.prilaria.tv.ActionLambda2
import dev.prilaria.tv.R
import dev.prilaria.tv.ShellController
import dev.prilaria.tv.browse.ChannelAboutAction
import dev.prilaria.tv.browse.ChannelAboutController
import dev.prilaria.tv.browse.ChannelSubscribeController
import dev.prilaria.tv.browse.DataEvent
import dev.prilaria.tv.browse.PendingUpdateAction
import dev.prilaria.tv.browse.PlayerSeekController
import dev.prilaria.tv.content.Account2
import dev.prilaria.tv.content.ChannelLink
import dev.prilaria.tv.content.ContentPair
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.content.youtube.AccountSource
import dev.prilaria.tv.content.youtube.AccountSwitchTask
import dev.prilaria.tv.content.youtube.SourceMapper
import dev.prilaria.tv.player.MenuBuilder
import dev.prilaria.tv.player.PlayerMenuAction
import dev.prilaria.tv.player.PlayerMenuItem
import dev.prilaria.tv.player.PlayerSettingsMenu
import dev.prilaria.tv.player.refresh
import dev.prilaria.tv.player.PlayerViewAction
import dev.prilaria.tv.player.ViewLifecycleAction
import dev.prilaria.tv.ui.PlaceholderMenuItem
import dev.prilaria.tv.ui.RowItem
import dev.prilaria.tv.ui.RowSheet
import kotlin.jvm.internal.Ref
import dev.prilaria.tv.browse.VideoListPager
import settings.SettingsHelper
import dev.prilaria.tv.player.bindButton
import dev.prilaria.tv.player.subscription
import dev.prilaria.tv.browse.status
import dev.prilaria.tv.browse.fetch

// Deferred actions shared by the account, channel-about, settings and player screens;
// [kind] selects which one runs.
class ActionTask private constructor(
    private val kind: Int,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val fifth: Any?,
    private val sixth: Any?
) : () -> Any? {

    /**
     * Kind 6 stores likes, menu, context, video, subscribeView and then likeView last, matching
     * the casts after the when block.
     */
    constructor(
        likes: PlayerSeekController?,
        menu: MenuBuilder?,
        likeView: View?,
        context: Context?,
        video: Video?,
        subscribeView: View?
    ) : this(6, likes, menu, context, video, subscribeView, likeView)

    /**
     * Kind 5 moves anchor to the sixth slot, after context and video.
     */
    constructor(
        visible: ViewLifecycleAction?,
        subscription: ChannelSubscribeController?,
        menu: MenuBuilder?,
        anchor: View?,
        context: Context?,
        video: Video?
    ) : this(5, visible, subscription, menu, context, video, anchor)

    /**
     * Kind 1 stores controller, key, title, sheet, retry and anchor; key is passed through as the
     * second argument of sheet.show.
     */
    constructor(
        sheet: RowSheet?,
        controller: ChannelAboutController?,
        anchor: View?,
        key: Any?,
        title: String?,
        retry: Ref.ObjectRef<*>?
    ) : this(1, controller, key, title, sheet, retry, anchor)

    constructor(
        previous: Any?,
        current: Any?,
        menu: PlayerSettingsMenu?,
        callback: ((Any?) -> Any?)?,
        value: Any?,
        item: PlayerMenuItem?
    ) : this(3, previous, current, menu, callback, value, item)

    /**
     * Generic form with the kind last; its third slot is typed String, as kinds 0 and 2 read it.
     */
    constructor(
        first: Any?,
        second: Any?,
        third: String?,
        fourth: Any?,
        fifth: Any?,
        sixth: Any?,
        kind: Int
    ) : this(kind, first, second, third, fourth, fifth, sixth)

    /**
     * Kind 4 reorders to selection, context, panel, sheet, player and shell.
     */
    constructor(
        selection: Ref.ObjectRef<*>?,
        sheet: RowSheet?,
        context: Context?,
        panel: Ref.ObjectRef<*>?,
        player: Ref.ObjectRef<*>?,
        shell: ShellController?
    ) : this(4, selection, context, panel, sheet, player, shell)

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val ref = first as Ref.BooleanRef
                val newAccount = second as Account2
                val anchor = sixth as View
                val currentId = third as String?
                val sheet = fourth as RowSheet
                val controller = fifth as AccountSource
                // The shared ref works as an in-flight flag: once set, later calls do nothing.
                // Picking the current account only hides the sheet; any other account sets the
                // flag and starts the switch. The flag is not cleared here.
                if (!ref.element) {
                    if (newAccount.id == currentId) {
                        sheet.hide()
                    } else {
                        ref.element = true
                        AccountSource.fetchAccountsAsync(ActionLambda2(ref, sheet, anchor, 1), AccountSwitchTask(controller, newAccount, 1))
                    }
                }
                return Unit
            }
            1 -> {
                val sheet = fourth as RowSheet
                val controller = first as ChannelAboutController
                val anchor = sixth as View
                val owner = third as String
                val retryRef = fifth as Ref.ObjectRef<*>
                // Nothing is drawn once the sheet is no longer showing; otherwise exactly one of
                // three states is shown: loaded details, a failed load with a retry row, or
                // placeholders.
                if (sheet.isShowing) {
                    val detail = controller.about
                    val navigator = controller.subtitle
                    val context = controller.context
                    if (detail != null) {
                        // The pending load is cleared as soon as details exist.
                        controller.pendingLoad = null
                        val description = detail.description
                        val links = detail.links
                        val items = buildList {
                            if (description != null) {
                                val title = context.getString(R.string.channel_about_description)
                                val cl = PageAction(controller, anchor, description, 7)
                                add(RowItem(ChannelAboutController.updateLock, title, icon = R.drawable.ic_info, action = cl))
                            }
                            // Rows are deduplicated by URL, keeping the first; the channel URL is
                            // added only if no link already used it. Links [a, a, b] with channel
                            // URL b give rows a and b.
                            val seen = HashSet<String>()
                            for (link in links) {
                                if (seen.add(link.url)) {
                                    val cl2 = ChannelAboutAction(controller, anchor, link, 0)
                                    add(RowItem(link.url, link.title, icon = R.drawable.ic_link, action = cl2))
                                }
                            }
                            val channelUrl = detail.channelUrl
                            if (channelUrl != null && seen.add(channelUrl)) {
                                val title2 = context.getString(R.string.channel_about_channel_link)
                                val cl3 = ChannelAboutAction(controller, anchor, ChannelLink(title2, channelUrl), 0)
                                add(RowItem(channelUrl, title2, icon = R.drawable.ic_link, action = cl3))
                            }
                        }
                        val title3 = context.getString(R.string.channel_about)
                        val subtitle = navigator.invoke() as CharSequence
                        // The hint depends on whether the raw links list is empty, not on how many
                        // rows survived deduplication.
                        val text = context.getString(if (links.isEmpty()) R.string.channel_about_without_links else R.string.channel_about_scan)
                        sheet.show(title3, items, second, subtitle, text)
                    } else if (controller.loadFailed) {
                        val title4 = context.getString(R.string.retry)
                        val action = PendingUpdateAction(controller, retryRef, 1)
                        val row = RowItem(ChannelAboutController.loadLock, title4, icon = R.drawable.ic_retry, action = action)
                        sheet.show(owner, listOf(row), subtitle = navigator.invoke() as CharSequence, text = context.getString(R.string.channel_about_failed))
                    } else {
                        // While loading, three untitled rows keyed by index 0, 1 and 2 stand in
                        // for content.
                        val placeholders = ArrayList<RowItem>(3)
                        for (i in 0 until 3) {
                            placeholders.add(RowItem(PlaceholderMenuItem(i), "", icon = 0, action = null))
                        }
                        sheet.show(owner, placeholders, subtitle = navigator.invoke() as CharSequence)
                    }
                }
                return Unit
            }
            2 -> {
                val before = first as (() -> Any?)?
                val videoListPager = second as VideoListPager
                val query = third as String
                val callback = fourth as (Any?) -> Any?
                val token = fifth as String
                val onDone = sixth as () -> Any?
                before?.invoke()
                // The fetch result is returned to the caller, and onDone is wrapped in a
                // SourceMapper for the fetch.
                val result = videoListPager.fetch(query, callback, token, false, SourceMapper(onDone, 1))
                return result
            }
            3 -> {
                val settingsMenu = third as PlayerSettingsMenu
                val callback = fourth as (Any?) -> Any?
                val speedMenuAction = sixth as PlayerMenuItem
                // The callback runs only when the two values are unequal, and speedChanged is true
                // only for the duration of that call.
                if (first != second) {
                    settingsMenu.speedChanged = true
                    callback.invoke(fifth)
                    settingsMenu.speedChanged = false
                }
                // The speed item is refreshed only while the sheet is visible.
                if (settingsMenu.settingsSheet.isShowing) {
                    settingsMenu.refresh(speedMenuAction)
                }
                return Unit
            }
            4 -> {
                val selection = first as Ref.ObjectRef<*>
                val sheet = fourth as RowSheet
                val context = second as Context
                val panel = third as Ref.ObjectRef<*>
                val playerController = fifth as Ref.ObjectRef<*>
                val shell = sixth as ShellController
                // Returns false when no option is held, and true after the option is applied.
                val value = selection.element as Int? ?: return false
                SettingsHelper.selectOption(selection, sheet, context, panel, playerController, shell, value)
                return true
            }
            5 -> {
                val owner = first as ViewLifecycleAction
                val subscription = second as ChannelSubscribeController
                val mv = third as MenuBuilder
                val anchor = sixth as View
                val context = fourth as Context
                val video = fifth as Video
                // The toggle is started only when owner reports true.
                if (owner.invoke() as Boolean) {
                    subscription.withSubscription(mv.actions::signIn, PlayerViewAction(4, anchor, context), ActionLambda2(mv, anchor, video, 20))
                }
                return Unit
            }
        }
        // Reached by kind 6 and by any kind the when block does not handle.
        val mp = first as PlayerSeekController
        val mv2 = second as MenuBuilder
        val likeView = sixth as View
        val context = third as Context
        val channelName = (fourth as Video).channelName
        val subscriptionAnchor = fifth as View?
        val subscribed = mp.hasRating() && mp.rating == ContentPair.LIKE
        val likeIcon = if (subscribed) R.drawable.ic_like_on else R.drawable.ic_like
        val toastText = context.getString(if (subscribed) R.string.detail_unlike else R.string.detail_like)
        MenuBuilder.bindButton(likeView, likeIcon, toastText)
        val controller = mv2.subscription
        if (controller != null) {
            // SUBSCRIBED offers unsubscribe and FAILED offers a retry; any other state, including
            // null, offers subscribe.
            val text2 = when (controller.state) {
                DataEvent.SUBSCRIBED -> context.getString(R.string.player_unsubscribe, channelName)
                DataEvent.FAILED -> context.getString(R.string.channel_subscription_retry)
                else -> context.getString(R.string.player_subscribe, channelName)
            }
            if (subscriptionAnchor != null) {
                MenuBuilder.bindButton(subscriptionAnchor, R.drawable.ic_subscriptions, text2)
            }
            if (subscriptionAnchor != null) {
                val status = controller.status
                // Full opacity needs a known state and a status that is neither LOADING nor
                // UPDATING; for example, state SUBSCRIBED with status LOADING gives 0.5.
                subscriptionAnchor.alpha = if (status != DataEvent.LOADING && status != DataEvent.UPDATING && controller.state != null) 1.0f else 0.5f
            }
        }
        return Unit
    }
}

/** The deferred action under the names some callers use. */
typealias AccountRowAction = ActionTask
typealias AccountMenuAction = ActionTask
