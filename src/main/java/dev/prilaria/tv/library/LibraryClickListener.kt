/*
 * Handles clicks on the library page's three header controls, choosing the action by the kind
 * number given at construction: 0 opens the history sheet (pause or resume, clear), 1 opens the playlist editor, and
 * any other value opens the account page or starts sign-in. The history and playlist actions first
 * switch the page's tab bar to the matching section. The history sheet keeps its paging state in
 * local variables captured by its loading closures, so every click builds a fresh sheet with its
 * own cursor.
 */
package dev.prilaria.tv.library

import android.view.View
import dev.prilaria.tv.R
import dev.prilaria.tv.account.AccountPage
import dev.prilaria.tv.browse.PlaylistEditPage
import dev.prilaria.tv.content.Cancellable
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.ui.RowSheet
import dev.prilaria.tv.ui.showRows
import dev.prilaria.tv.ui.clear

class LibraryClickListener(
    private val page: LibraryPage,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> { // manageHistory
                val tabs = page.tabs
                // The history tab is selected only when another tab is showing, so a repeat click
                // does not reselect it.
                val index = page.sections.indexOf(page.historySection)
                if (index != tabs.selectedIndex) tabs.selectTab(index)

                val management = page.historyManagement
                val scope = page.userId
                val current = (management.source as YouTubeContentRepository).accountStore.current()
                // Only for the account whose history the panel is listing.
                if (scope == current?.id) {
                    // A sheet left open by an earlier click is dismissed before the new one takes
                    // its place in management.sheet.
                    management.sheet?.dismiss()
                    val sheet = RowSheet(management.overlays, 1)
                    management.sheet = sheet
                    val title = management.context.getString(
                        if (scope == null) R.string.history_guest_scope else R.string.history_account_scope,
                    )
                    // These locals belong to this sheet alone: a null continuation asks for the
                    // first page, and endReached is set once a page comes back with no
                    // continuation.
                    var pending: Cancellable? = null
                    var failed = false
                    var continuation: String? = null
                    var endReached = false
                    var loading = false
                    var loadMore: (() -> Unit)? = null
                    // Declared as null first so the closure can hand itself to showRows as the
                    // sheet's load-more callback.
                    loadMore = {
                        if (!loading && !endReached) {
                            // Set before the request so repeated scroll triggers cannot start
                            // overlapping loads.
                            loading = true
                            failed = false
                            pending = management.source.watchHistory(continuation) { result ->
                                loading = false
                                pending = null
                                if (result == null) {
                                    // The cursor is left unchanged, so a retry asks for the same
                                    // page again.
                                    failed = true
                                } else {
                                    continuation = result.continuation
                                    endReached = result.continuation == null
                                    sheet.showRows(title, scope, result.items, loadMore)
                                }
                            }
                        }
                    }

                    // Starts over from the first page of this account's history.
                    fun loadFirstPage() {
                        // Any request still in flight is cancelled first, so a late reply cannot
                        // add rows to the cleared sheet.
                        pending?.cancel()
                        continuation = null
                        endReached = false
                        sheet.clear()
                        loadMore?.invoke()
                    }

                    // The second callback loads more unless a load is running or the last one
                    // failed. The third cancels the request and clears management.sheet only if it
                    // still points at this sheet, so a newer sheet stays recorded.
                    sheet.show(
                        management.opener,
                        { if (!loading && !failed) loadMore?.invoke() },
                        {
                            pending?.cancel()
                            if (management.sheet === sheet) management.sheet = null
                        },
                    )
                    management.showControls(sheet, scope, title)
                }
            }
            1 -> { // createPlaylist
                val tabs = page.tabs
                val index = page.sections.indexOf(page.playlistsSection)
                if (index != tabs.selectedIndex) tabs.selectTab(index)
                page.navigator.pushPage(
                    PlaylistEditPage(page.source, null) {
                        // When the editor finishes, the playlists list reloads from its first page
                        // so the new playlist shows up.
                        page.playlistsSection.pager.clear()
                        page.playlistsSection.pager.loadMore()
                    },
                )
            }
            else -> { // account
                val source = page.source as YouTubeContentRepository
                // With no signed-in account, the click starts sign-in instead of opening the
                // account page.
                if (source.accountStore.current() == null) {
                    page.actions.signInFromMenu()
                } else {
                    page.navigator.pushPage(
                        AccountPage(source.accountStore, source.imageCache) {
                            // On return from the account page, the header and uploads tab are
                            // refreshed, because the account may have changed there.
                            page.updateAccountHeader()
                            page.refreshMyVideos()
                        },
                    )
                }
            }
        }
    }
}
