/*
 * Binds one BrowseFeed at a time to a video grid and keeps the grid, a loading skeleton and a
 * message panel with a retry button in step with that feed pager's state. bindFeed saves the
 * outgoing feed's scroll state, selection and label, installs the incoming feed's adapter, has its
 * pager load, and renders. renderFeed then chooses between the skeleton, an empty, filtered, error
 * or sign-in panel, or the grid itself. As items are filtered or removed, focus moves to a
 * surviving card, and the remembered position (grid.lastFocused, feed.selected, feed.label) is
 * shifted so it stays inside the list. currentFeed is the shared state: most methods return early
 * when no feed is bound, and renderFeed ignores any feed but the bound one.
 */
package dev.prilaria.tv.browse

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import dev.prilaria.tv.R
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.ItemsState
import dev.prilaria.tv.content.LoadState2 as LoadState
import dev.prilaria.tv.content.NetworkMonitor
import dev.prilaria.tv.settings.GridColumns
import dev.prilaria.tv.ui.FadeInterpolator
import dev.prilaria.tv.ui.ScaleFocusListener
import dev.prilaria.tv.ui.Skeleton
import dev.prilaria.tv.ui.applyFocusEffect

/**
 * Shows a [BrowseFeed]'s items in the [grid], together with the loading
 * skeleton and the empty / error / load-more state panel.
 */
class FeedGridController(
    view: View,
    /** Told when focus could not be placed, and of the state panel's button to focus. */
    @JvmField
    var listener: RowFocusListener?,
    /** The fixed column count applied to card feeds, or null for auto-fit. */
    val fixedColumns: Int?
) {
    /**
     * Reads the column setting from the "appearance" preferences by entry name. A missing name, or
     * one that matches no GridColumns entry, falls back to GridColumns.AUTO, and that entry's
     * value becomes fixedColumns.
     */
    constructor(view: View, listener: RowFocusListener? = null) : this(
        view,
        listener,
        view.context.getSharedPreferences("appearance", Context.MODE_PRIVATE)
            .getString("video_grid_columns", null)
            .let { name -> (GridColumns.entries.firstOrNull { it.name == name } ?: GridColumns.AUTO).columns }
    )

    /**
     * These lookups run at construction, so the layout must contain every id used here; a missing
     * view fails the non-null property assignment.
     */
    @JvmField
    val grid: VideoGrid = view.findViewById(R.id.grid)
    val stateView: View = view.findViewById(R.id.state)
    val loadingView: Skeleton = view.findViewById(R.id.state_loading)
    val messageView: View = view.findViewById(R.id.state_message)
    val retryButton: View = messageView.findViewById(R.id.retry)

    /** Non-null when sign-in can be offered; run by the retry button while it offers sign-in. */
    var itemFilter: ((View) -> Any?)? = null
    /** The feed currently bound to the grid; set by [bindFeed]. */
    @JvmField
    var currentFeed: BrowseFeed? = null
    /** True while the retry button offers sign-in instead of a retry. */
    var signInRequired = false

    /** Invoked after the bound feed has been rendered. */
    var onFeedLoaded: (() -> Unit)? = null

    /** [onFeedLoaded] under the name the library page sets it by. */
    var onShown: (() -> Unit)?
        get() = onFeedLoaded
        set(value) {
            onFeedLoaded = value
        }

    /** The state panel above the grid, as the library page checks its focus. */
    val header: View
        get() = stateView

    init {
        // The skeleton shows three rows and takes the grid's left and right padding, so its
        // placeholders line up with the real cards.
        loadingView.rows = 3
        loadingView.setPadding(
            grid.paddingLeft,
            loadingView.paddingTop,
            grid.paddingRight,
            loadingView.paddingBottom
        )

        // The grid reads its card data from the bound feed's adapter.
        grid.cardCount = { currentFeed?.source?.itemCount ?: 0 }
        // The footer is focusable only while the bound adapter shows its loading footer; with no
        // bound feed it is not.
        grid.hasFocusableFooter = { currentFeed?.source?.showLoadingFooter ?: false }

        // Records the focused card both as feed.selected and as its id in feed.label, so a later
        // restore can find it by id even after positions shift. Positions outside the item
        // indices, such as a footer, are ignored.
        grid.onCardFocused = onCardFocused@{ position ->
            val feed = currentFeed ?: return@onCardFocused
            val source = feed.source
            if (position in source.items.indices) {
                feed.selected = position
                feed.label = source.getIdAt(position)
            }
        }

        // The grid calls back here when the network returns, so a feed that waited on an outage
        // can resume.
        grid.onNetworkBack = this::retryAfterOutage

        // Retry/load-more button.
        retryButton.applyFocusEffect()
        retryButton.onFocusChangeListener = ScaleFocusListener(retryButton.onFocusChangeListener, 1.04f)
        // While signInRequired is set, the click goes to itemFilter. Otherwise it takes the same
        // retry path as handleBack. renderFeed sets signInRequired only when itemFilter is
        // non-null.
        retryButton.setOnClickListener {
            if (signInRequired) {
                itemFilter?.invoke(it)
            } else {
                handleBack()
            }
        }
    }

    /** The view that restores focus in the grid, as the playlist page names it. */
    fun restoreTarget(): View? = findRestoreFocusView()

    /** The grid's last focused card, to restore focus to. */
    fun lastFocused(): View? = findRestoreFocusView()

    /** Where focus goes on entering the panel. */
    fun entry(): View? = findFocusTarget()

    /**
     * The view to focus in the grid: the last focused card, else the
     * first reachable card on screen, else the retry button while it's
     * visible.
     */
    fun findFocusTarget(): View? {
        val layout = grid.gridLayout
        var target: View? = null
        // The remembered position is used only when it is set and the grid still counts it as a
        // card.
        if (grid.lastFocused != RecyclerView.NO_POSITION && grid.isCardInRange(grid.lastFocused)) {
            target = layout.findViewByPosition(grid.lastFocused)
        }
        if (target == null) {
            // First visible position, completely visible preferred.
            val first = layout.findFirstCompletelyVisibleItemPosition().takeIf { it != RecyclerView.NO_POSITION }
                ?: layout.findFirstVisibleItemPosition().takeIf { it != RecyclerView.NO_POSITION }
            // If no first position was found, no card is scanned and only the retry button can be
            // returned.
            if (first != null) {
                // Scan up to the last visible position.
                val last = layout.findLastVisibleItemPosition().takeIf { it != RecyclerView.NO_POSITION } ?: first
                for (position in first..last) {
                    // Positions the grid does not count as cards, such as a footer, are skipped.
                    if (!grid.isCardInRange(position)) continue
                    val cell = layout.findViewByPosition(position)
                    if (cell != null) {
                        target = cell
                        break
                    }
                }
            }
        }
        if (target != null) return target
        // Fall back to the retry button if it's showing.
        return if (stateView.visibility == View.VISIBLE &&
            messageView.visibility == View.VISIBLE &&
            retryButton.visibility == View.VISIBLE
        ) {
            retryButton
        } else {
            null
        }
    }

    /**
     * Retries the bound feed after releasing focus: loads more when more
     * can load, else resumes it.
     */
    fun handleBack() {
        // The listener is told focus was released before the bound-feed check, so it is notified
        // even when no feed is bound.
        listener?.onUnfocused()
        val feed = currentFeed ?: return
        // Only the MORE status asks for another page; every other status, including an error, goes
        // through resume.
        if (feed.pager.state.status == LoadState.MORE) {
            feed.pager.loadMore()
        } else {
            feed.pager.resume()
        }
    }

    /**
     * Moves focus onto the last card and asks the bound feed for its
     * next page.
     */
    fun loadNextPage() {
        val feed = currentFeed ?: return
        val target = grid.gridLayout.findViewByPosition(feed.source.items.size - 1)
        // If the last card is not laid out or refuses focus, the listener is told focus was lost
        // before the page is requested.
        if (target == null || !target.requestFocus()) {
            listener?.onUnfocused()
        }
        val pager = feed.pager
        if (pager.state.status == LoadState.MORE) {
            pager.loadMore()
        } else {
            pager.resume()
        }
    }

    /** The retry button's sign-in hook and plain retry, as ClickAction kind 3 names them. */
    val needsConfirm: Boolean get() = signInRequired
    val confirm: ((Any?) -> Any?)? get() = itemFilter?.let { filter -> { _: Any? -> filter(retryButton) } }
    fun execute() = handleBack()

    /** The player's playlist queue asks for more the way the grid does. */
    fun loadMore() = loadNextPage()

    /**
     * Re-renders the bound feed after the item with [id] (or any item,
     * when null) changed, first moving focus off a card that the feed's
     * filter no longer admits.
     */
    fun focusItemById(id: String?) {
        val feed = currentFeed ?: return
        val state = feed.pager.state
        val source = feed.source
        val filter = feed.filter
        // Nothing to do unless the item's presence in the grid disagrees
        // with the filter.
        if (id != null) {
            // The method returns early when the item is absent from the pager state, or when its
            // presence in the adapter already matches the filter's verdict (no filter counts as
            // admitting it). For example, a shown card that is still admitted gives true == true
            // and returns; a shown card that is now rejected gives true vs false and goes on to
            // re-render.
            val item = state.items.firstOrNull { source.idSelector(it) == id }
            if (item == null ||
                (source.indexOfId(id) >= 0) == (filter?.invoke(item) ?: true)
            ) {
                return
            }
        }
        val grid = this@FeedGridController.grid
        if (filter != null) {
            val focusedPosition = grid.findFocus()?.let(grid::findContainingItemView)
                ?.let(grid::getChildViewHolder)?.bindingAdapterPosition
            val target = focusedPosition?.let { source.items.getOrNull(it) }
            // Focus moves only when the focused card's item now fails the filter. The neighbours
            // below are searched before those above, using adapter positions from before the
            // re-render.
            if (focusedPosition != null && target != null && filter(target) != true) {
                // Nearest card below, else above, that still passes the filter.
                val after = (focusedPosition + 1 until source.items.size).firstOrNull { position ->
                    source.items.getOrNull(position)?.let(filter) == true
                }
                val before = (focusedPosition - 1 downTo 0).firstOrNull { position ->
                    source.items.getOrNull(position)?.let(filter) == true
                }
                val next = (after ?: before)?.let { grid.gridLayout.findViewByPosition(it) }
                if (next == null || !next.requestFocus()) {
                    listener?.onUnfocused()
                }
            }
        }

        // The adapter is cleared and rebuilt from the pager's current state, so the filter is
        // applied afresh to every item.
        feed.clearItems()
        renderFeed(feed, state)
        // Keep the remembered position inside the rendered list.
        if (grid.lastFocused >= source.items.size) {
            val adjusted = if (source.items.isEmpty()) RecyclerView.NO_POSITION
                else source.items.size - 1
            grid.lastFocused = adjusted
            feed.selected = adjusted
            feed.label = source.getIdAt(adjusted)
        }

        // A general refresh with no filter and more pages available queues loadMore on the grid.
        // The call is posted, so it runs after this method returns.
        if (id == null && filter == null && state.status == LoadState.MORE) {
            grid.post { feed.pager.loadMore() }
        }
    }

    /**
     * The view to focus for the bound feed: the remembered card (by
     * [BrowseFeed.label], else the last focused position clamped to the
     * list), else [findFocusTarget].
     */
    fun findRestoreFocusView(): View? {
        val feed = currentFeed ?: return null
        val source = feed.source
        if (source.items.isEmpty()) return findFocusTarget()
        // The label is tried first because it survives position shifts. Otherwise lastFocused is
        // clamped to the list: 12 with 8 items gives 7. If that card has no laid-out view, the
        // method falls back to findFocusTarget.
        val targetPosition = feed.label?.let(source::indexOfId)
            ?.takeIf { it >= 0 }
            ?: grid.lastFocused.takeIf { it >= 0 }
                ?.coerceAtMost(source.items.size - 1)
            ?: return findFocusTarget()
        return grid.gridLayout.findViewByPosition(targetPosition) ?: findFocusTarget()
    }

    /** Removes the item [id] from [target]; see [applySelection]. */
    fun setSelectedId(target: BrowseFeed, id: String) { applySelection(target, setOf(id)) }

    /** Drops the item [id] from [target], as the library page's listeners name it. */
    fun removeItem(target: BrowseFeed, id: String) = setSelectedId(target, id)

    /** Renders the bound feed again (focusItemById with no id), as the feed's prefetch gate asks. */
    fun refresh() = focusItemById(null)

    /** Loads [target] again from its first page. */
    fun reload(target: BrowseFeed) = resetFeedState(target)

    /**
     * Removes [ids] from [target]'s items. On the bound feed, focus first
     * moves off a removed card; the remembered position shifts by the
     * removed items before it.
     */
    fun applySelection(target: BrowseFeed, ids: Set<String>) {
        val pager = target.pager
        val source = target.source
        if (ids.isEmpty()) return
        // Ids that are not in the adapter are dropped, and the remaining positions are sorted
        // ascending so they can be counted against the remembered position.
        val positions = ids.map { source.indexOfId(it) }.filter { it >= 0 }.sorted()
        val isBound = currentFeed === target
        if (isBound && positions.isNotEmpty()) {
            val removed = positions.toHashSet()
            val focusedPosition = positions.firstOrNull { grid.gridLayout.findViewByPosition(it)?.hasFocus() == true }
            if (focusedPosition != null) {
                val size = source.items.size
                // Nearest remaining card below, else above.
                val after = (focusedPosition + 1 until size).firstOrNull {
                    it !in removed && source.isItemPosition(it)
                }
                val before = (focusedPosition - 1 downTo 0).firstOrNull {
                    it !in removed && source.isItemPosition(it)
                }
                val next = (after ?: before)?.let { grid.gridLayout.findViewByPosition(it) }
                if (next == null || !next.requestFocus()) {
                    listener?.onUnfocused()
                }
            }
        }
        // The remembered position is read before removeItems: from the grid for the bound feed,
        // and from feed.selected otherwise.
        val lastFocused = if (isBound) grid.lastFocused else target.selected
        pager.removeByKeys(ids)
        if (positions.isNotEmpty()) {
            if (!isBound) {
                // An unbound feed's adapter is updated here directly, with its filter applied,
                // because renderFeed ignores feeds that are not bound.
                source.updateItems(target.applyFilter(pager.state), target.filter != null, false)
            }
            val size = source.items.size
            // The remembered position shifts down by the number of removed positions before it.
            // For example, lastFocused 7 with removed positions 2, 5 and 9 gives 7 - 2 = 5, which
            // is then clamped to size - 1.
            val removedBefore = positions.count { it < lastFocused }
            val adjusted = if (size != 0 && lastFocused >= 0) {
                (lastFocused - removedBefore).coerceIn(0, size - 1)
            } else {
                -1
            }
            if (isBound) {
                grid.lastFocused = adjusted
                target.selected = adjusted
                target.label = source.getIdAt(adjusted)
                return
            }
            target.selected = adjusted
            // An unbound feed's label is replaced only when it named a removed item; the bound
            // feed is always relabelled from the adjusted position.
            if (target.label in ids) {
                target.label = source.getIdAt(adjusted)
            }
        }
    }

    /**
     * Forgets the feed's saved scroll state, label and selection, and the grid's column and focus
     * memory too when the feed is bound. It then clears keepItems and refreshOnFirst after retry
     * and before refresh, so the refresh call sees both as false.
     */
    fun resetFeedState(target: BrowseFeed) {
        target.savedState = null
        target.label = null
        target.selected = -1
        if (currentFeed === target) {
            grid.pendingColumn = null
            grid.lastFocused = -1
            grid.stopScroll()
            grid.scrollToPosition(0)
        }
        val pager = target.pager
        pager.retry()
        pager.keepItems = false
        pager.refreshOnFirst = false
        pager.refresh()
    }

    /** Resumes the bound feed once the network is back after an outage it waited on. */
    fun retryAfterOutage() {
        val feed = currentFeed ?: return
        val pager = feed.pager
        // Nothing happens unless the feed has a limit set. That value is the attempt count the
        // outage resume waits to pass.
        val resumeTarget = feed.limit ?: return
        // The method proceeds only while the grid is on screen and the network state is finished
        // with more attempts than the limit. For example, a limit of 3 proceeds at 4 attempts and
        // returns at 3. The limit is then cleared, so the resume runs once.
        if (!grid.isShown || !NetworkMonitor.networkState.let { it.finished && resumeTarget < it.attempts }) return
        feed.limit = null

        when (pager.state.status) {
            LoadState.MORE -> {
                // Focus resting on the footer asks for the next page.
                val focusedPosition = grid.findFocus()?.let(grid::findContainingItemView)
                    ?.let(grid::getChildViewHolder)?.bindingAdapterPosition
                // A focused position that is not an item position means focus rests on the footer.
                // In that case loadNextPage moves focus to the last card before loading.
                if (focusedPosition != null && focusedPosition != RecyclerView.NO_POSITION &&
                    !feed.source.isItemPosition(focusedPosition)
                ) {
                    loadNextPage()
                    return
                }
                pager.resume()
            }

            LoadState.ERROR -> {
                // Retry through the button's path while it holds focus.
                if (!stateView.hasFocus()) {
                    pager.resume()
                } else {
                    handleBack()
                }
            }
            else -> Unit
        }
    }

    fun bindFeed(next: BrowseFeed) {
        val pager = next.pager
        val source = next.source
        val previousFeed = currentFeed
        if (previousFeed != null) {
            // The outgoing feed keeps its scroll state, position and label, and keeps its old
            // label when the position yields no id. It is then cleared and detached from this
            // controller.
            previousFeed.savedState = grid.layoutManager?.onSaveInstanceState()
            previousFeed.selected = grid.lastFocused
            previousFeed.label = previousFeed.source.getIdAt(previousFeed.selected) ?: previousFeed.label
            previousFeed.clearItems()
            previousFeed.holder = null
        }
        currentFeed = next
        next.clearItems()
        next.holder = this
        // The fixed column count only applies to card feeds.
        val columns = if (source is VideoCardAdapter) fixedColumns else null
        grid.fixedColumns = columns
        loadingView.fixedColumns = columns
        grid.adapter = source
        grid.pendingColumn = null
        grid.lastFocused = RecyclerView.NO_POSITION
        grid.stopScroll()
        grid.scrollToPosition(0)
        // Render here only if loading didn't already publish a new state.
        val renderedState = pager.state
        pager.ensureLoaded()
        if (pager.state === renderedState) renderFeed(next, renderedState)
        // The saved scroll state is restored after the render, so it applies to the newly bound
        // adapter's content.
        next.savedState?.let { grid.layoutManager?.onRestoreInstanceState(it) }
        // The label's current position comes first, then the saved selection if it is still in
        // range, else no position.
        val position = next.label?.let(source::indexOfId)?.takeIf { it >= 0 }
            ?: next.selected.takeIf { it in source.items.indices }
            ?: RecyclerView.NO_POSITION
        grid.lastFocused = position
        // Binding ends with the outage check, so a feed that was waiting on the network resumes as
        // soon as it is shown.
        retryAfterOutage()
    }

    fun renderFeed(feed: BrowseFeed, raw: ItemsState) {
        val source = feed.source
        // Stale renders for a feed that is no longer bound are dropped.
        if (feed !== currentFeed) return

        val state = feed.applyFilter(raw)
        val items = state.items
        val status = state.status
        // hadItems is measured before the update, so the fade-in runs only on the change from no
        // items to some.
        val hadItems = source.items.size > 0
        source.updateItems(state, feed.filter != null, false)

        val emptyResults = status == LoadState.EMPTY
        val emptyPage = items.isEmpty()

        // The branches are checked in order: an EMPTY status, then an empty filtered page with
        // more to load, then an empty page still loading (no failure), then a failure, and finally
        // visible items.
        if (emptyResults) {
            showLoading(false)
            if (feed.filter == null) {
                showStateMessage(R.drawable.ic_empty, feed.spanCount, feed.rowCount, false)
            } else {
                showStateMessage(R.drawable.ic_filter, R.string.feed_filtered_empty, R.string.feed_filtered_hint, false)
            }
        } else if (emptyPage && status == LoadState.MORE) {
            // Nothing on this page passed the filter, but more can load.
            showLoading(false)
            // signInRequired is cleared, so the button's click goes to handleBack, which loads the
            // next page while the status is MORE.
            signInRequired = false
            retryButton.findViewById<TextView>(R.id.label).setText(R.string.feed_load_more)
            retryButton.contentDescription = retryButton.context.getString(R.string.feed_load_more)
            showStateMessage(R.drawable.ic_filter, R.string.feed_filtered_empty, R.string.feed_filtered_more, true)
            listener?.onViewFocused(retryButton)
        } else if (emptyPage) {
            val failure = state.failure
            if (failure == null) {
                showLoading(true)
            } else {
                showLoading(false)
                // The retry button offers sign-in when that is what the feed lacks.
                signInRequired = failure == ErrorKind.SIGN_IN_REQUIRED && itemFilter != null
                retryButton.findViewById<TextView>(R.id.label).setText(
                    if (signInRequired) R.string.sign_in else R.string.retry
                )
                retryButton.contentDescription =
                    retryButton.context.getString(if (signInRequired) R.string.sign_in else R.string.retry)
                if (signInRequired) {
                    showStateMessage(
                        R.drawable.ic_library,
                        R.string.feed_sign_in,
                        R.string.feed_sign_in_hint,
                        true
                    )
                } else {
                    // A network failure gets the offline panel; any other failure uses the feed's
                    // emptyMessage as its title.
                    val (icon, title, hint) = when (failure) {
                        ErrorKind.NETWORK ->
                            Triple(R.drawable.ic_offline, R.string.feed_network, R.string.feed_network_hint)
                        else ->
                            Triple(R.drawable.ic_alert, feed.emptyMessage, R.string.feed_unavailable_hint)
                    }
                    showStateMessage(icon, title, hint, true)
                }
                listener?.onViewFocused(retryButton)
            }
        } else {
            // With items present, the whole state panel is hidden and the skeleton's shimmer
            // stops.
            stateView.visibility = View.GONE
            loadingView.stopShimmer()
            // Only fade in when the grid had no items before.
            if (!hadItems) {
                // Fade the grid in on first content, once measured.
                if (grid.isLaidOut) {
                    // The fade runs only once the grid is laid out; otherwise the grid just
                    // appears.
                    grid.alpha = 0f
                    grid.animate().alpha(1f).setDuration(220L)
                        .setInterpolator(FadeInterpolator.standard).start()
                }
                // The focus restore is posted, so it re-checks that this feed is still bound
                // before it runs.
                grid.post {
                    if (currentFeed === feed && grid.isShown) findRestoreFocusView()?.requestFocus()
                }
                // The listener then hears of the first card, as it hears of the retry button above.
                grid.post(ScrollRunnable(this, feed, 1))
            }
        }
        // This runs after every render, including loading, empty and error states, not only when
        // items appear.
        onFeedLoaded?.invoke()
    }

    fun showLoading(show: Boolean) {
        // The state panel is always shown. The skeleton and the message are mutually exclusive,
        // and the shimmer runs only while the skeleton is visible.
        stateView.visibility = View.VISIBLE
        loadingView.visibility = if (show) View.VISIBLE else View.GONE
        messageView.visibility = if (show) View.GONE else View.VISIBLE
        if (show) loadingView.startShimmer() else loadingView.stopShimmer()
    }

    /**
     * Each call resets the message to transparent and fades it in over 220 ms, even when its text
     * has not changed.
     */
    fun showStateMessage(@DrawableRes icon: Int, @StringRes title: Int, @StringRes hint: Int, showRetry: Boolean) {
        messageView.findViewById<ImageView>(R.id.state_icon).setImageResource(icon)
        messageView.findViewById<TextView>(R.id.state_title).setText(title)
        messageView.findViewById<TextView>(R.id.state_hint).setText(hint)
        retryButton.visibility = if (showRetry) View.VISIBLE else View.GONE
        messageView.alpha = 0f
        messageView.animate().alpha(1f).setDuration(220L)
            .setInterpolator(FadeInterpolator.standard).start()
    }
}
