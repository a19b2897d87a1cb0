/*
 * Looks up every view of the video detail layout once and, in init, wires each action to the page
 * through DetailClickListener, using a distinct integer for each action. Buttons scale on focus,
 * the icon actions share the page's caption, and the page's backdrop is stored as a tag on the
 * root. The holder keeps no data of its own beyond view references and the glow fields.
 */
package dev.prilaria.tv.browse

import android.animation.ValueAnimator
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import dev.prilaria.tv.R
import dev.prilaria.tv.ui.FocusCaption
import dev.prilaria.tv.ui.ProgressLine
import dev.prilaria.tv.ui.ScaleFocusListener
import dev.prilaria.tv.ui.scaleOnFocus
import androidx.recyclerview.widget.RecyclerView

/** View holder caching the views of a [VideoDetailPage]. */
class VideoDetailHolder(val page: VideoDetailPage, root: View) : RecyclerView.ViewHolder(root) {
    val title: TextView = root.findViewById(R.id.title)
    val meta: TextView = root.findViewById(R.id.meta)
    val length: TextView = root.findViewById(R.id.length)
    val live: View = root.findViewById(R.id.live)
    val progress: ProgressLine = root.findViewById(R.id.progress)

    val description: View = root.findViewById(R.id.description)
    val descriptionText: TextView = root.findViewById(R.id.description_text)
    val descriptionLoading: View = root.findViewById(R.id.description_loading)
    val descriptionFailed: View = root.findViewById(R.id.description_failed)
    val descriptionFailedText: TextView = root.findViewById(R.id.description_failed_text)

    val relatedTitle: View = root.findViewById(R.id.related_title)

    val chapters: View = root.findViewById(R.id.chapters)
    val chaptersText: TextView = root.findViewById(R.id.chapters_text)
    val comments: View = root.findViewById(R.id.comments)

    // Action row: play / restart, plus the rating, subscribe and channel icons.
    val actionPlay: View = root.findViewById(R.id.action_play)
    val actionPlayLabel: TextView = root.findViewById(R.id.action_play_label)
    val actionRestart: View = root.findViewById(R.id.action_restart)
    val actionLike: ImageView = root.findViewById(R.id.action_like)
    val actionDislike: ImageView = root.findViewById(R.id.action_dislike)
    val actionSubscribe: ImageView = root.findViewById(R.id.action_subscribe)
    val actionChannel: View = root.findViewById(R.id.action_channel)

    var glowing: Boolean = false
    var glowAnimator: ValueAnimator? = null

    init {
        // The save button is kept only as a local: it needs a click handler and a caption, but no
        // later access.
        val actionSave = root.findViewById<View>(R.id.action_save)
        // The page's backdrop is the source the glow effect reads from.
        val backdrop = page.backdrop
        // Views that read the glow source find the page's backdrop under the R.id.glow_source tag
        // on this root.
        root.setTag(R.id.glow_source, backdrop)
        actionPlay.scaleOnFocus()
        // This wraps whatever listener scaleOnFocus installed, reading onFocusChangeListener
        // before the assignment, so the two calls must stay in this order.
        actionPlay.onFocusChangeListener = ScaleFocusListener(actionPlay.onFocusChangeListener, 1.04f)
        // Action codes: retry 0, chapters 1, comments 2, play 3, restart 4, channel 5, like 6,
        // save 7, dislike 8, subscribe 9.
        actionPlay.setOnClickListener(DetailClickListener(page, 3))
        actionRestart.setOnClickListener(DetailClickListener(page, 4))
        actionChannel.setOnClickListener(DetailClickListener(page, 5))
        actionLike.setOnClickListener(DetailClickListener(page, 6))
        actionSave.setOnClickListener(DetailClickListener(page, 7))
        actionDislike.setOnClickListener(DetailClickListener(page, 8))
        actionSubscribe.setOnClickListener(DetailClickListener(page, 9))
        // Play is not in this list; its text is shown by actionPlayLabel rather than by the shared
        // icon caption.
        page.iconCaption.register(actionRestart, actionLike, actionDislike, actionSave, actionSubscribe, actionChannel)
        // The non-null assertion throws if the failure view has no retry child.
        descriptionFailed.findViewById<View>(R.id.retry)!!.apply {
            scaleOnFocus()
            onFocusChangeListener = ScaleFocusListener(onFocusChangeListener, 1.04f)
            setOnClickListener(DetailClickListener(page, 0))
        }
        chapters.setOnClickListener(DetailClickListener(page, 1))
        comments.setOnClickListener(DetailClickListener(page, 2))
        // Comments gets kind 2 of BrowseFocusListener, so the page reacts when it gains or loses
        // focus.
        comments.onFocusChangeListener = BrowseFocusListener(2, page)
        // This handler receives the holder and the root, not just the page.
        description.setOnClickListener(DescriptionClickListener(page, this, root))
    }
}
