/*
 * Refresh callbacks for the library page, chosen by kind. They re-render the router or main feed,
 * refresh the presenter, or react to an account change. Feeds whose loader is still IDLE are
 * skipped, since nothing has been loaded for them to render.
 */
package dev.prilaria.tv.library

import dev.prilaria.tv.browse.BrowsePresenter
import dev.prilaria.tv.content.LoadState2
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.browse.loader
import dev.prilaria.tv.browse.renderFeed
import dev.prilaria.tv.browse.refresh

class PanelRefresher(private val owner: LibraryPage, private val kind: Int) : () -> Unit {
    override fun invoke() {
        when(kind) {
            0 -> {
                if (owner.router.loader.state.status != LoadState2.IDLE) {
                    owner.panel.renderFeed(owner.router)
                }
            }
            1 -> {
                BrowsePresenter.refresh(owner.presenter)
            }
            2 -> {
                owner.panel.renderFeed(owner.mainFeed)
            }
            3 -> {
                if (owner.mainFeed.loader.state.status != LoadState2.IDLE) {
                    owner.panel.renderFeed(owner.mainFeed)
                }
            }
            else -> {
                // Nothing is updated until the page has a content view.
                if (owner.peekView() != null) {
                    val accountId = (owner.source as YouTubeContentRepository).accountStore.current()?.id
                    if (accountId != owner.userId) {
                        // Account changed: drop the open history menu and re-render the loaded rows.
                        val historyManagement = owner.historyManagement
                        historyManagement.sheet?.hide()
                        // userId is updated before the rows are re-rendered. ResultGuard compares
                        // against it, so results of requests made for the old account now arrive
                        // as UNAVAILABLE.
                        owner.userId = accountId
                        owner.updateAccountHeader()
                        for (s in owner.sections) {
                            // My videos is left out here because refreshMyVideos below reloads it
                            // for the new account.
                            if (s !== owner.myVideosSection && s.loader.state.status != LoadState2.IDLE) {
                                owner.panel.renderFeed(s)
                            }
                        }
                        owner.refreshMyVideos()
                    } else {
                        owner.updateAccountHeader()
                    }
                }
            }
        }
    }
}
