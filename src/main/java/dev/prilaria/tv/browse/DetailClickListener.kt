/*
 * Clicks in the detail page's header, by action code: retry 0, chapters 1, comments 2, play 3,
 * restart 4, channel 5, like 6, save 7, dislike 8, subscribe 9. Chapters and comments need loaded
 * details and do nothing before.
 */
package dev.prilaria.tv.browse

import android.view.View
import app.lifecycle.backpress.ComponentFactory
import dev.prilaria.tv.R
import dev.prilaria.tv.account.ActionRunner
import dev.prilaria.tv.content.Chapter
import dev.prilaria.tv.content.ContentPair
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.ui.RowItem
import dev.prilaria.tv.ui.RowSheet

class DetailClickListener(val page: VideoDetailPage, val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val actions = page.actions
        when (action) {
            0 -> page.loadDetails(refreshOnly = false)
            1 -> showChapters(view)
            2 -> showComments(view)
            3 -> actions.play(page.resolveVideo(), false)
            4 -> actions.playVideo(page.resolveVideo(), true)
            5 -> actions.openVideo(page.resolveVideo())
            6 -> VideoDetailPage.onSignIn(page, ContentPair.LIKE, view)
            7 -> actions.showSaveDialog(page.resolveVideo(), view, ComponentFactory(8))
            8 -> VideoDetailPage.onSignIn(page, ContentPair.DISLIKE, view)
            else -> page.descriptionFetcher?.withSubscription(
                actions::signIn,
                ViewCallback(view, 1),
                { proceed ->
                    OverlayPresenter.showUnsubscribeConfirm(
                        page.navigator.overlays as OverlayHost, view, page.resolveVideo().channel,
                        proceed as () -> Any?,
                    )
                },
            )
        }
    }

    /** A sheet of the video's chapters; a row plays the video from its chapter. */
    private fun showChapters(view: View) {
        val details = (page.uiState as? LoadedDetails)?.details ?: return
        val chapters = details.chapters.filterIsInstance<Chapter>()
        if (chapters.isEmpty()) return
        val sheet = RowSheet(page.navigator.overlays as OverlayHost, 1)
        val rows = chapters.map { chapter ->
            RowItem(
                chapter, chapter.title, OverlayPresenter.formatDuration((chapter.startMs / 1000).toInt()),
                action = ActionRunner(sheet, page, chapter, 9),
            )
        }
        sheet.setContent(view.context.getString(R.string.detail_chapters_title), rows)
        sheet.show(view)
    }

    /** The comments sheet of the video, paged from the details' comments token. */
    private fun showComments(view: View) {
        val details = (page.uiState as? LoadedDetails)?.details ?: return
        val token = details.comments ?: return
        val overlays = page.navigator.overlays as OverlayHost
        val pager = VideoListPager(overlays, page.repository, token)
        val sheet = CommentSheet(pager, view)
        pager.callbacks = sheet
        page.menuOverlay = pager
        sheet.load(page.video.id, null)
        // BACK in an open reply thread returns to the comments (ActionDispatcher kind 10).
        overlays.showPanel(sheet.root, view, { sheet.list.requestFocus() },
            onBack = dev.prilaria.tv.ActionDispatcher(0, pager, VideoListPager::class.java, "back", "back()Z", 10))
        pager.videoList.ensureLoaded()
    }
}
