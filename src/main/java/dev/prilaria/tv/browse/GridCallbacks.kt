/*
 * Bundles several BrowseView grid callbacks into one function, with kind choosing the behaviour.
 * Kind 0 returns an Int and kind 1 a Boolean. The other kinds perform actions and return Unit, so
 * callers must cast the result.
 */
package dev.prilaria.tv.browse

import app.dispatch.DispatchTask
import dev.prilaria.tv.content.LoadState2

// Grid callbacks for BrowseView; kind selects which one.
class GridCallbacks(val fragment: BrowseView, val kind: Int) : () -> Any {

    override fun invoke(): Any {
        return when (kind) {
            0 -> fragment.feed.items.size
            1 -> {
                val state = fragment.feed.loadState
                // True for the FAILED and MORE states only.
                state == LoadState.FAILED || state == LoadState.MORE
            }
            2 -> {
                val landingArticle = fragment.pager
                val grid = fragment.grid
                // Posting defers the action until the grid's message queue runs it.
                grid.post(DispatchTask(16, landingArticle, fragment))
                Unit
            }
            3 -> {
                val landingArticle = fragment.pager
                if (landingArticle != null) {
                    val grid = fragment.grid
                    // Focus the card after the loaded items (or the first card), then retry or load more.
                    val handoffPos = fragment.feed.items.size
                    val handoffGate = grid.gridLayout.findViewByPosition(handoffPos) ?: fragment.firstCard()
                    handoffGate?.requestFocus()
                    if (landingArticle.state.status == LoadState2.APPEND_FAILED) landingArticle.retry()
                    else landingArticle.loadMore()
                }
                Unit
            }
            4 -> {
                if (fragment.binding != null) {
                    val id = fragment.repository.accountStore.current()?.id
                    // Reloads only when the account id changed, including to or from null. It also
                    // requires a live binding, checked above.
                    if (id != fragment.accountId) {
                        fragment.accountId = id
                        fragment.header.notifyItemChanged(0, BrowseView.ACCOUNT_CHANGED)
                        fragment.reload(fragment.source is LinkedContent)
                    }
                }
                Unit
            }
            else -> {
                fragment.header.notifyItemChanged(0, BrowseView.REFRESH)
                Unit
            }
        }
    }
}
