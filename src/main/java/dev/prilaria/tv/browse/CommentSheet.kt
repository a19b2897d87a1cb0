/*
 * Shows a video's comments in an overlay panel inflated into host.overlays, with a RecyclerView
 * whose rows are built from an ArrayList of row objects. load subscribes to host.videoList through
 * observe, clears the rows and renders the controller's current state; later states arrive through
 * the listener. render appends only the comments that are not yet shown and keeps a single
 * trailing footer row. It also drives the loading pulse, the message and retry views, and focus.
 * updateFocusedSelection saves the scroll position and focused comment id into host.cursor and
 * host.token.
 */
package dev.prilaria.tv.browse

import android.animation.ValueAnimator
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dev.prilaria.tv.R
import dev.prilaria.tv.content.Cancellable
import dev.prilaria.tv.content.Comment
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.ItemsState
import dev.prilaria.tv.content.LoadState2
import dev.prilaria.tv.content.PagingController
import dev.prilaria.tv.ui.FadeInterpolator
import dev.prilaria.tv.ui.LayerTypeResetListener
import dev.prilaria.tv.ui.ScaleFocusListener
import lambdas.BranchLambda

/** The comments overlay panel, shown inside the host's overlay container. */
class CommentSheet(val host: dev.prilaria.tv.browse.VideoListPager, view: android.view.View) {

    val adapter = BrowseAdapter(0, this)
    /**
     * Row objects in display order; every change is reported to adapter by index, so edits must
     * keep the notify calls in step.
     */
    internal val items = java.util.ArrayList<Any>()
    /**
     * The comments list last rendered; render compares the new state's list with it to decide
     * between appending and a full reset.
     */
    internal var currentItems: kotlin.collections.List<dev.prilaria.tv.content.Comment> = emptyList()

    @JvmField
    val root: android.view.View = LayoutInflater.from(host.overlays.context)
        .inflate(R.layout.view_comment_sheet, host.overlays, false)
    @JvmField
    val list: RecyclerView = root.findViewById(R.id.comments)
    val title: TextView = root.findViewById(R.id.title)
    val loadingView: android.view.View = root.findViewById(R.id.comments_loading)
    val messageView: android.view.View = root.findViewById(R.id.comments_message)
    val messageIcon: android.widget.ImageView = root.findViewById(R.id.comments_message_icon)
    val messageText: TextView = root.findViewById(R.id.comments_message_text)
    val retryButton: android.view.View = messageView.findViewById(R.id.retry)
    var loadingAnimator: android.animation.ValueAnimator? = null
    var canceller: Cancellable? = null
    /** The loading pulse and the pager subscription, as the sheet's teardown (DispatchedAction 8) names them. */
    var fadeAnimator: android.animation.ValueAnimator?
        get() = loadingAnimator
        set(value) { loadingAnimator = value }
    var scrollTask: Cancellable?
        get() = canceller
        set(value) { canceller = value }
    @JvmField
    val layoutManager: androidx.recyclerview.widget.LinearLayoutManager

    /** The comments pager the sheet shows, handed on to a retried focus restore. */
    val pager: VideoListPager
        get() = host

    /** The comments list, as the key handler that scrolls it names it. */
    val recyclerView: RecyclerView
        get() = list

    init {
        layoutManager = androidx.recyclerview.widget.LinearLayoutManager(view.context)
        list.layoutManager = layoutManager
        list.adapter = adapter
        list.itemAnimator = null
        list.setHasFixedSize(true)
        FadeInterpolator.attachFocusRing(list)
        FadeInterpolator.attachFocusRing(retryButton)
        retryButton.setOnFocusChangeListener(
            ScaleFocusListener(retryButton.onFocusChangeListener, 1.04f),
        )
        retryButton.setOnClickListener(SheetClickListener(2, this, host))
    }

    /** Lets the list itself take focus instead of its rows. */
    fun focusList() {
        // Blocking descendants makes the list itself the focus target. Focus is requested only
        // while this panel is the current overlay, so a hidden sheet does not take focus.
        list.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        list.isFocusable = true
        if (host.overlays.isCurrentPanel(root)) list.requestFocus()
    }

    /** Stores the scroll position and the focused comment's id in [host]. */
    fun updateFocusedSelection() {
        host.cursor = layoutManager.onSaveInstanceState() as LinearLayoutManager.SavedState?
        val focusedChild = list.focusedChild
        // The token becomes null when nothing in the list has focus or the focused row is not a
        // comment.
        host.token = (focusedChild?.let { list.getChildViewHolder(it) } as? dev.prilaria.tv.browse.CommentViewHolder)?.item?.id
    }

    /** Syncs the rows, the loading and message views and the focus with [state]. */
    fun render(
        state: ItemsState,
        pinned: dev.prilaria.tv.content.Comment?,
        focusedToken: kotlin.String?,
        cursor: android.os.Parcelable?,
    ) {
        val status = state.status
        val data = state.items
        // A list that does not begin with the last one resets all rows and rebuilds them from
        // scratch; one that does keeps its rows (and the focused one) and adds only what follows.
        if (data.size < currentItems.size || data.subList(0, currentItems.size) != currentItems) clearItems()
        val hadFooter = items.lastOrNull() is dev.prilaria.tv.browse.SelectedItem
        if (hadFooter) {
            // The old footer is removed first so new rows land above it; items.size after the
            // removal is the footer's old index.
            items.removeAt(items.lastIndex)
            adapter.notifyItemRemoved(items.size)
        }
        val firstNew = items.size
        // The pinned comment is added only to an empty list, so it stays first across appends;
        // when it exists, every row is built with true as its second argument.
        if (pinned != null && items.isEmpty()) items.add(dev.prilaria.tv.browse.CommentRow(pinned, true))
        // Example: with 20 comments already shown and 35 in the state, rows are added for indices
        // 20 to 34.
        for (i in currentItems.size until data.size)
            items.add(dev.prilaria.tv.browse.CommentRow(data[i] as Comment, pinned != null))
        currentItems = data as List<Comment>
        // Footer row, picked by the status' position in its enum.
        when (status.ordinal) {
            0, 1 -> if (pinned != null) items.add(dev.prilaria.tv.browse.SelectedItem(false))
            2 -> if (pinned != null) items.add(dev.prilaria.tv.browse.SelectedItem(true))
            5 -> items.add(dev.prilaria.tv.browse.SelectedItem(false))
            6 -> items.add(dev.prilaria.tv.browse.SelectedItem(true))
            else -> {}
        }
        // One range insert covers the new rows and the footer: with firstNew at 21 and 37 rows, it
        // inserts 16 rows starting at 21.
        if (items.size > firstNew) adapter.notifyItemRangeInserted(firstNew, items.size - firstNew)
        if (cursor != null) layoutManager.onRestoreInstanceState(cursor)

        // The loading, failure and empty views apply only when there is no pinned comment and no
        // rows; a failure after 10 comments shows no message.
        val noContent = pinned == null && data.isEmpty()
        val initialLoad = noContent && (status == LoadState2.LOADING || status == LoadState2.IDLE)
        val fail = noContent && status == LoadState2.FAILED
        val empty = noContent && status == LoadState2.EMPTY

        loadingView.visibility = if (initialLoad) android.view.View.VISIBLE else android.view.View.GONE
        // The previous pulse is always cancelled, so at most one runs at a time and none is left
        // once loading ends.
        loadingAnimator?.cancel()
        loadingAnimator = if (initialLoad) android.animation.ValueAnimator
            .ofFloat(1f, 0.55f).apply {
                setDuration(900L)
                repeatMode = android.animation.ValueAnimator.REVERSE
                repeatCount = android.animation.ValueAnimator.INFINITE
                interpolator = FadeInterpolator.curve
                addUpdateListener { animation -> loadingView.alpha = animation.animatedValue as Float }
                // The old layer type is read before switching to a hardware layer, so the listener
                // receives the original value.
                val oldLayerType = loadingView.layerType
                addListener(LayerTypeResetListener(loadingView, oldLayerType))
                loadingView.setLayerType(android.view.View.LAYER_TYPE_HARDWARE, null)
                start()
            }
        else null

        messageView.visibility = if (fail || empty) android.view.View.VISIBLE else android.view.View.GONE
        retryButton.visibility = if (fail) android.view.View.VISIBLE else android.view.View.GONE
        messageIcon.setImageResource(if (fail) R.drawable.ic_alert else R.drawable.ic_comments)
        messageText.setText(when {
            empty -> R.string.comments_empty
            state.failure == ErrorKind.NETWORK -> R.string.comments_failed_network
            else -> R.string.comments_failed
        })

        // This runs after the visibilities above are set, because retryButton.isShown depends on
        // them. Focus moves only when this panel is current and the list itself holds focus, as
        // focusList leaves it.
        if (host.overlays.isCurrentPanel(root) && list.isFocused) {
            if (!retryButton.isShown) {
                // Focus returns to the comment whose id matches focusedToken, or else to the first
                // comment row. The restore is handed to a layout listener and runs on the next
                // layout.
                var index = items.indexOfFirst { it is dev.prilaria.tv.browse.CommentRow && it.item.id == focusedToken }
                if (index < 0) index = items.indexOfFirst { it is dev.prilaria.tv.browse.CommentRow }
                if (index >= 0) {
                    list.addOnLayoutChangeListener(
                        dev.prilaria.tv.browse.LayoutRestoreListener(host, this, index, false))
                    list.requestLayout()
                }
            } else if (retryButton.requestFocus()) {
                // Once the retry button takes focus, the list again lets its rows take focus and
                // stops being focusable itself.
                list.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
                list.isFocusable = false
            }
        }
    }

    internal fun clearItems() {
        val size = items.size
        items.clear()
        currentItems = emptyList()
        if (size > 0) adapter.notifyItemRangeRemoved(0, size)
    }

    fun load(videoId: kotlin.String?, cursor: android.os.Parcelable?) {
        title.setText(R.string.comments_title)
        val comments = host.videoList
        // The listener is attached, the list is focused and the rows are cleared before the first
        // render, which starts from an empty row list with videoId as the focus token.
        observe(comments, BranchLambda(11, this, videoId))
        focusList()
        clearItems()
        render(comments.state, null, videoId, cursor)
    }

    fun observe(comments: PagingController?, onState: (Any?) -> Any?) {
        // Only one listener is kept: the old one is cancelled first, and a null controller leaves
        // none.
        canceller?.cancel()
        canceller = comments?.addListener(onState)
    }
}
