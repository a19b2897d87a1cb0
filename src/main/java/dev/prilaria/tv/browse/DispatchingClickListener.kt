/*
 * Routes a view click to one of five behaviours, chosen by an integer code fixed at construction.
 * Two behaviours dismiss the current overlay panel and then run an action. The others open a
 * comment's reply thread in a comment sheet, show a video description sheet with timestamp cues,
 * or select a channel on a search page. Three untyped fields hold the objects each behaviour
 * needs, and onClick casts them back. The constructor arguments must therefore match the types the
 * chosen branch expects, or the cast throws.
 */
package dev.prilaria.tv.browse

import dev.prilaria.tv.browse.OverlayPresenter.showTextSheet
import android.view.View
import app.mapping.ResultMapper
import comments.CandidateLookup
import dev.prilaria.tv.R
import dev.prilaria.tv.content.Channel
import dev.prilaria.tv.content.ItemsState
import dev.prilaria.tv.content.LoadState2
import dev.prilaria.tv.content.PagingController
import dev.prilaria.tv.search.ChannelChoice
import dev.prilaria.tv.search.SearchPage
import dev.prilaria.tv.shell.OverlayHost
import lambdas.BranchLambda

/**
 * Click listener shared by several screens. [arch] selects the handler; the other fields hold
 * what that handler works on.
 */
class DispatchingClickListener : View.OnClickListener {
    /**
     * Fixes code 2, putting the view in detailText and the holder in thumb, which is the order
     * branch 2 casts them back in.
     */
    constructor(page: VideoDetailPage, holder: VideoDetailHolder, view: View) : this(page,
        view, holder, 2)

    /**
     * This is the general constructor, and the caller must match each argument to the branch that
     * arch selects.
     */
    constructor(appContext: Any?, detailText: Any?, thumb: Any?, arch: Int) {
        this.`arch` = arch;
        this.`appContext` = appContext
        this.`detailText` = detailText
        this.`thumb` = thumb
    }

    override fun onClick(view: View) {
        // Any arch outside 0 to 3 falls through to the search-page channel branch.
        when (`arch`) {
            0 -> {
                val panels = `appContext` as OverlayHost
                val dialogView = `detailText` as View
                val item = `thumb` as SpanItem
                // A click from a panel that is no longer current is ignored, so a stale view
                // cannot dismiss whatever replaced it. The panel is dismissed before the action
                // runs.
                if (!panels.isCurrentPanel(dialogView)) return
                panels.dismiss()
                item.factory()
            }
            1 -> {
                val holder = `appContext` as CommentViewHolder
                val state = `detailText` as VideoListPager
                val panels = `thumb` as CommentSheet
                // A holder that is not yet bound to a comment does nothing.
                val comment = holder.item ?: return
                val repliesToken = comment.repliesToken
                // The thread opens only when no session exists yet, so clicking while a thread is
                // already shown is ignored.
                if (state.session == null) {
                    val activity = panels.pager
                    // Without replies the thread only opens when the comment text is cut off.
                    if (repliesToken == null) {
                        val bodyText = holder.textView
                        // A text view that has not been laid out yet has no layout, and the click
                        // is then dropped.
                        val layout = bodyText.layout ?: return
                        if (layout.lineCount <= 0) return
                        val hasExpander = layout.lineCount > bodyText.maxLines ||
                            layout.getEllipsisCount(layout.lineCount - 1) > 0
                        if (!hasExpander) return
                    }
                    panels.updateFocusedSelection()
                    // Only a comment with a replies token gets a paging source, and without one
                    // the thread shows the comment alone.
                    val repliesSource = repliesToken?.let { token ->
                        PagingController(ResultMapper<Any?>(12), ContinuationRequest(activity, token, 1))
                    }
                    val session = CandidateLookup().also {
                        it.comment = comment
                        it.paging = repliesSource
                    }
                    activity.session = session
                    // The button shows the comment's reply count when it has one, and otherwise
                    // the comments title string.
                    panels.title.text =
                        comment.replyCount ?: panels.root.context.getString(R.string.comments_title)
                    if (repliesSource != null) {
                        panels.observe(repliesSource, BranchLambda(10, panels, session))
                    } else {
                        panels.observe(null, ResultMapper(13))
                    }
                    panels.focusList()
                    panels.clearItems()
                    // Without a source, the sheet gets an empty list already in the END state, so
                    // nothing further is expected to load.
                    panels.render(
                        repliesSource?.state ?: ItemsState(emptyList(), LoadState2.END, null), comment,
                        comment.id, null)
                    // Loading is triggered last, after the observer and the initial state are in
                    // place.
                    repliesSource?.ensureLoaded()
                }
            }
            2 -> {
                val page = `appContext` as VideoDetailPage
                val titleClick = `thumb` as VideoDetailHolder
                val thumb = `detailText` as View
                // Without loaded details, the click does nothing.
                val cueList = page.uiState as? LoadedDetails ?: return
                val details = cueList.details ?: return
                val raw = details.description
                val timestampRegex = LinkPatterns.TIMESTAMP_PATTERN
                val durationSeconds = page.resolveVideo().durationSec
                // Cues need a positive duration to bound them, and with no duration the sheet gets
                // no cues.
                val descriptionCues: List<Cue> = if (durationSeconds != null && durationSeconds > 0) {
                    val observed = HashSet<Long>()
                    val ordered = ArrayList<Cue>()
                    raw.lines().forEach { line ->
                        timestampRegex.findAll(line).forEach { match ->
                            val minutes = match.groups[1]?.value?.toLongOrNull() ?: return@forEach
                            // Timestamps whose leading number exceeds the video's length in minutes are skipped.
                            if (minutes > durationSeconds / 60) return@forEach
                            val seconds = match.groupValues[2].toInt()
                            val hours = match.groups[3]?.value?.toInt()
                            if (seconds >= 60 || (hours != null && hours >= 60)) return@forEach
                            // With a third group, the leading number counts as hours, the second
                            // as minutes and the third as seconds, so 1:02:03 gives 3600 + 120 + 3
                            // = 3723. With two groups, 2:30 gives 150.
                            val totalSeconds = if (hours != null) {
                                minutes * 3600 + seconds * 60 + hours
                            } else {
                                minutes * 60 + seconds
                            }
                            // Timestamps at or past the end of the video are dropped, as are
                            // repeats of a second already seen. Each position therefore appears
                            // once, in order of first appearance.
                            if (totalSeconds >= durationSeconds || !observed.add(totalSeconds)) return@forEach
                            // The cue text is the line without the timestamp, empty brackets and edge separators; null when nothing is left.
                            val text = line
                                .removeRange(match.range)
                                .replace("()", "").replace("[]", "")
                                .replace("\uFF08\uFF09", "").replace("\u3010\u3011", "")
                                .trim({ it.isWhitespace() || it in "-\u2013\u2014|" })
                                .takeIf { it.isNotEmpty() }
                            // The position is stored in milliseconds, so 150 seconds becomes
                            // 150000.
                            ordered.add(Cue(time = match.value, context = text, positionMs = totalSeconds * 1000))
                        }
                    }
                    ordered
                } else emptyList()
                val panels = page.navigator.overlays as OverlayHost
                showTextSheet(
                    panels,
                    titleClick.description,
                    thumb.context.getString(R.string.detail_description),
                    raw,
                    descriptionCues,
                    BrowseActionHandler(page, 3),
                    0,
                    false,
                )
            }
            3 -> {
                val panels = `appContext` as OverlayHost
                val dialogView = `detailText` as View
                // This works like branch 0, but the action is a plain function.
                val item = `thumb` as () -> Unit
                if (!panels.isCurrentPanel(dialogView)) return
                panels.dismiss()
                item()
            }
            else -> {
                val page = `appContext` as SearchPage
                val choice = `detailText` as ChannelChoice
                val channel = `thumb` as Channel
                // The term focus is cleared before the channel focus is set, so only the chosen
                // channel stays focused.
                page.focusTerm = null
                page.focusChannel = choice.id
                page.actions.openChannelPage(choice.id, channel.name)
            }
        }
    }

    /**
     * These slots hold different things depending on arch, and the names do not describe every
     * branch; for example, branch 1 keeps a comment view holder in appContext.
     */
    val `appContext`: Any?
    val `detailText`: Any?
    val `arch`: Int
    val `thumb`: Any?
}
