/*
 * Routes clicks from several screens through one listener: kind picks the branch, and target is
 * cast to the type that branch expects. A mismatched pair fails with a ClassCastException at click
 * time. Any kind above 6 hands the clicked view to a PlayerViewAction.
 */
package dev.prilaria.tv.account

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import dev.prilaria.tv.browse.CommentSheet as BrowseFragment
import dev.prilaria.tv.browse.FeedAction
import dev.prilaria.tv.browse.FeedAdapter
import dev.prilaria.tv.browse.FeedGridController
import dev.prilaria.tv.browse.SubscriptionsPage
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.player.PlayerViewAction
import dev.prilaria.tv.player.QueueAdapter

// Click listener shared by several screens; [kind] selects the action run on [target].
internal class ClickAction(
    private val kind: Int,
    private val target: Any?
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> (target as SignInPage).startSignIn()
            1 -> (target as FeedAdapter).onAction.invoke()
            2 -> {
                val fragment = target as BrowseFragment
                val pager = fragment.pager
                val feedState = pager.session
                // Uses the current feed state's adapter when a state exists, otherwise the pager's
                // source; when neither is present the click does nothing.
                val adapter = (if (feedState != null) feedState.paging else pager.videoList)
                    ?: return
                val container = fragment.recyclerView
                val itemView = container.findContainingItemView(view) ?: view
                val position = container.getChildAdapterPosition(itemView)
                // Move focus to the previous item before the clicked one is replaced.
                if (position > 0) {
                    fragment.layoutManager.findViewByPosition(position - 1)?.requestFocus()
                }
                // The retry runs after the focus move, whatever the position.
                adapter.retry()
            }
            3 -> {
                val controller = target as FeedGridController
                val before = controller.confirm
                // When confirmation is required and a confirm hook exists, execution is deferred
                // to a FeedAction handed to that hook; otherwise it runs at once.
                if (controller.needsConfirm && before != null) {
                    before.invoke(FeedAction(controller, 2))
                } else {
                    controller.execute()
                }
            }
            4 -> {
                val page = target as SubscriptionsPage
                val channel = page.selectedChannel
                // Nothing happens until the page has a channel.
                if (channel != null) {
                    page.actions.openChannelPage(channel.id, channel.name)
                }
            }
            5 -> (target as () -> Any?).invoke()
            // The clicked view's tag must hold a Video, and only its id is passed on.
            6 -> (target as QueueAdapter).onVideoClick.invoke((view.tag as Video).id)
            else -> (target as PlayerViewAction).invoke(view)
        }
    }
}

/** The click action under the name some callers use. */
internal typealias SwitchClickListener = ClickAction
