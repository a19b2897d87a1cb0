/*
 * Handles clicks for two kinds of rows, chosen by kind. An unfocused account row starts a switch
 * to that account unless one is already pending. A subscriptions tile refreshes the feed when
 * focused, and otherwise selects the channel at its position.
 */
package dev.prilaria.tv.account

import dev.prilaria.tv.content.youtube.fetchAccountsAsync
import android.view.View
import dev.prilaria.tv.browse.SubscriptionsPage
import dev.prilaria.tv.browse.TileViewHolder
import dev.prilaria.tv.content.Account2
import dev.prilaria.tv.content.Channel
import dev.prilaria.tv.content.youtube.AccountSource
import dev.prilaria.tv.content.youtube.AccountSwitchTask
import dev.prilaria.tv.shell.ShellPage

internal class AccountRowClickListener(
    private val focused: Boolean,
    private val target: ShellPage,
    private val item: Any,
    // 0: account row, otherwise a subscriptions tile.
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val page = target as AccountPage
                val account = item as Account2
                // Setting dirty stops repeated clicks from launching overlapping switch tasks; the
                // kind 1 result handler resets it.
                if (!focused && !page.dirty) {
                    page.dirty = true
                    val source = page.accounts as AccountSource
                    AccountSource.fetchAccountsAsync(AccountResultHandler(page, 1), AccountSwitchTask(source, account, 1))
                }
            }
            else -> {
                val page = target as SubscriptionsPage
                val holder = item as TileViewHolder
                if (focused) {
                    page.column.requestFocusAt(0)?.requestFocus()
                    page.refreshFeed()
                } else {
                    val position = holder.bindingAdapterPosition
                    if (position != -1) {
                        // The channel index is the position minus one, so position 1 picks the
                        // first channel; an index out of range selects null.
                        page.selectChannel(page.channelItems.getOrNull(position - 1) as Channel?)
                    }
                }
            }
        }
    }
}
