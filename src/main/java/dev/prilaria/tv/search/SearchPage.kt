/*
 * Runs the search screen: the query lives in a text field that both the on-screen keyboard
 * callbacks and the system soft keyboard edit, always through setQueryText. refreshSearch keeps
 * the placeholder and the suggestion column in step with the query and posts searchRunnable 200 ms
 * later. submitQuery pushes a results page and, in global mode, saves the term and rebuilds the
 * column. Every new request or submit first calls cancelPending, which bumps generation, cancels
 * both pending results and removes the queued runnable. rebuildColumns rebuilds the column from
 * suggestions, channelResults and history under a row budget and then puts focus back on the
 * equivalent row. The lateinit views exist only after inflateView, so every method that reads them
 * must run after it.
 */
package dev.prilaria.tv.search

import android.animation.ValueAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.view.children
import androidx.core.view.iterator
import app.socket.BlinkRunnable
import dev.prilaria.tv.R
import dev.prilaria.tv.browse.AttachStateListener
import dev.prilaria.tv.browse.BrowseClickListener2
import dev.prilaria.tv.browse.DispatchingClickListener
import dev.prilaria.tv.browse.EditorActionAdapter
import dev.prilaria.tv.browse.FocusChangeListener
import dev.prilaria.tv.browse.SearchTextWatcher
import dev.prilaria.tv.browse.VideoActionMenus
import dev.prilaria.tv.content.Channel
import dev.prilaria.tv.content.LoadState
import dev.prilaria.tv.content.youtube.BrowseResult
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.focus.FocusScope
import dev.prilaria.tv.player.AnimatorUpdateHandler
import dev.prilaria.tv.player.DeferredAction2
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.shell.ShellPage
import dev.prilaria.tv.ui.RowItem
import dev.prilaria.tv.ui.RowSheet
import dev.prilaria.tv.ui.ScaleFocusListener
import dev.prilaria.tv.ui.UiHelper
import dev.prilaria.tv.ui.ViewEffects
import app.dispatch.DispatchTask2
import app.dispatch2.MultiTypeCallback
import app.lifecycle.backpress.TaskDispatcher
import util.Preconditions

/**
 * Search page: a query field driven by the on-screen [TvKeyboard] and a
 * column of live suggestions, matching channels and saved search history.
 *
 * With a [channel] the page searches inside that channel: the column is
 * hidden, no suggestions are requested and nothing is written to the history.
 */
class SearchPage(
    source: YouTubeContentRepository,
    /** Saved-term store; `null` = no history section. */
    val historyStore: SearchHistory?,
    val actions: VideoActionMenus,
    /** Voice search launcher - non-null shows the microphone key. */
    val voiceCallback: (() -> Unit)? = null,
    val initialQuery: String = "",
    /** Scope of the in-channel search mode; null = global. */
    val channel: Channel? = null,
) : ShellPage(), SearchListener {

    /**
     * Passed on unchanged to the results page in submitQuery.
     */
    val source: LoadState = source

    /**
     * cancelPending cancels both of these and sets them to null.
     */
    var searchResult: BrowseResult? = null
    var suggestResult: BrowseResult? = null
    /** Generation counter invalidating callbacks of an older request. */
    var generation = 0L

    /**
     * Last menu opened by showTermMenu; rebuildColumns leaves the column alone while it is still
     * showing.
     */
    var searchMenu: RowSheet? = null
    /** Set when a rebuild was skipped because the term menu was showing. */
    var menuDeferred = false
    /** Suppresses the delayed suggestion request while the query is set by a submit. */
    var suppressSearch = false
    /** Term whose row should take focus when the page gets focus back. */
    var focusTerm: String? = null
    /** Channel id whose row should take focus when the page gets focus back. */
    var focusChannel: String? = null

    /**
     * Assigned in inflateView; getQuery, cancelPending and refreshSearch throw if they run before
     * it.
     */
    lateinit var queryInput: EditText
    lateinit var caret: View
    lateinit var placeholder: View
    lateinit var chip: TextView
    lateinit var keyboard: TvKeyboard
    lateinit var column: FocusScope
    /** Caret blinking; reset in [onReset]. */
    var blinker: MultiTypeCallback? = null
    /** Most recent live suggestions for [getQuery]. */
    var suggestions: List<String> = emptyList()
    /** Channel matches for [getQuery]. */
    var channelResults: List<Channel> = emptyList()
    /** 200 ms debounce of a query change (re-posted on every change). */
    val searchRunnable = DispatchTask2(29, this)

    // The names other parts of the app reach this page's state and actions by.
    val history: SearchHistory? get() = historyStore
    var pendingFocusTerm: String?
        get() = focusTerm
        set(value) { focusTerm = value }
    var lastQuery: String?
        get() = focusTerm
        set(value) { focusTerm = value }
    var termMenu: RowSheet?
        get() = searchMenu
        set(value) { searchMenu = value }
    var historyChanged: Boolean
        get() = menuDeferred
        set(value) { menuDeferred = value }

    /** The channel search and the suggestion request in flight, under their callbacks' names. */
    var pendingSearch: BrowseResult?
        get() = searchResult
        set(value) { searchResult = value }
    var pendingSuggest: BrowseResult?
        get() = suggestResult
        set(value) { suggestResult = value }

    fun runSearch(query: String) = submitQuery(query)

    /** Hides the system keyboard before its search action submits the query. */
    fun prepareSearch() = hideKeyboard()

    /** Rebuilds the column once the term menu that held it back has closed. */
    fun showDeferredMenu() = rebuildColumns()

    /** The query field changed. */
    fun onQueryChanged() = refreshSearch()

    /** Adds one term row; [SearchTerm.history] decides which menu entries it offers. */
    fun addTermItem(inflater: LayoutInflater, term: SearchTerm, @DrawableRes icon: Int) {
        // The row's tag is the SearchTerm itself, which is what findTermView and the refocus in
        // rebuildColumns search for.
        val item = addItemView(inflater, term, term.text, icon)

        item.setOnClickListener(BrowseClickListener2(4, this, term))

        item.setOnLongClickListener(ItemLongClickListener(this, item, term))

        item.setOnKeyListener(MenuKeyListener(this, item, term))

    }

    fun findChannelView(findTag: ChannelEntry): View? {
        // Compares tags with equals: getFocusTarget passes a newly built ChannelEntry, so a match
        // depends on ChannelEntry comparing by its id, not by identity.
        for (item in column) {
            if (item.tag == findTag) {
                return item
            }
        }
        return null
    }

    /** Adds one section header; all but the first get a top gap. */
    fun addSectionHeader(
        inflater: LayoutInflater,
        @StringRes title: Int,
        first: Boolean,
        hasResults: Boolean,
    ) {
        // Inflated with the column as parent but not attached, so the layout params come from the
        // column and can be cast to MarginLayoutParams before addView.
        val item = inflater.inflate(R.layout.item_search_section, column, false) as TextView
        item.setText(title)
        // Gap in pixels is dp times density: at density 2.0 a header below channel results gets 20
        // px, otherwise 48 px.
        if (!first) {
            (item.layoutParams as ViewGroup.MarginLayoutParams).topMargin = (
                (if (hasResults) 10 else 24) * item.resources.displayMetrics.density
                ).toInt()
        }
        column.addView(item)
    }

    /** Sets the query and moves the cursor to its end; no-op if unchanged. */
    fun setQueryText(value: String) {
        // Skipping an unchanged value avoids setText, which would notify the field's text watchers
        // and move the cursor again.
        if (value == getQuery()) {
            return
        }
        queryInput.setText(value)
        queryInput.setSelection(queryInput.length())
    }

    /** Opens the context menu for a term row, anchored to the row. */
    fun showTermMenu(item: View, term: SearchTerm) {
        // Only one overlay at a time: if the host already shows one, no menu opens.
        if ((navigator.extra as OverlayHost).isOpen()) {
            return
        }
        val context = item.context
        val menu = RowSheet(navigator.extra as OverlayHost, 1)
        // Kept so rebuildColumns can tell whether this menu is still on screen.
        searchMenu = menu

        // Entry order is remove, fill, clear; a suggestion row (history false) gets only "fill".
        val items = buildList<RowItem> {
            if (term.history) {
                add(
                    RowItem(
                        "remove",
                        context.getString(R.string.search_remove_history_term),
                        icon = R.drawable.ic_remove,
                        action = SearchHistoryAction(this@SearchPage, term, menu),
                    ),
                )
            }
            add(
                RowItem(
                    "fill",
                    context.getString(R.string.search_term_fill),
                    icon = R.drawable.ic_search,
                    action = SearchHistoryAction(menu, this@SearchPage, term),
                ),
            )
            if (term.history) {
                add(
                    RowItem(
                        "clear",
                        context.getString(R.string.search_history_clear),
                        icon = R.drawable.ic_remove,
                        action = DeferredAction2(11, this@SearchPage, menu),
                    ),
                )
            }
        }

        val menuTitle = context.getString(if (term.history) R.string.search_history else R.string.search_suggestions)
        menu.setContent(menuTitle, items, subtitle = term.text)
        menu.show(item, onDismiss = TaskDispatcher(19, this))
    }

    /** Submits the query: opens the results page; in global mode also saves
     * the term and rebuilds the column. An empty query shakes the search key. */
    fun submitQuery(raw: String) {
        // A query that is empty after Preconditions.normalize is not submitted; the search key is
        // shaken instead.
        val query = Preconditions.normalize(raw)
        if (query.isEmpty()) {
            val target = keyboard.searchKey
            // Cancels any running view animation so a second shake does not stack on the first.
            target.animate().cancel()
            val amplitude = 5f * target.resources.displayMetrics.density
            // Keyframes 0, -a, a, -a/2, a/2, 0 over 220 ms; at density 2.0 a is 10 px, so the key
            // swings by ±10 px and then ±5 px.
            android.animation.ValueAnimator.ofFloat(
                0f, -amplitude, amplitude, -amplitude * 0.5f, amplitude * 0.5f, 0f,
            ).apply {
                duration = 220L
                interpolator = ViewEffects.interpolator
                addUpdateListener(AnimatorUpdateHandler(5, target))
                start()
            }
            UiHelper.showToast(keyboard, R.string.search_empty_prompt)
            return
        }
        // Clears any pending channel refocus so focus does not jump to a channel row when the page
        // comes back.
        focusChannel = null
        // The flag is raised only around this one setQueryText, so refreshSearch does not post a
        // suggestion request for the submitted text. The finally block lowers it even if the call
        // throws.
        suppressSearch = true
        try {
            setQueryText(query)
        } finally {
            suppressSearch = false
        }
        // Bumps generation and drops any request or runnable that was still pending before the
        // results page opens.
        cancelPending()

        val channel = channel
        navigator.pushPage(
            SearchPage2(source, query, actions, channel),
        )
        // In-channel searches leave the history and the hidden column alone.
        if (channel == null) {
            historyStore?.saveTerm(query)
            rebuildColumns()
        }
    }

    fun findTermView(term: String): View? {
        for (item in column) {
            // The safe cast skips headers, channel rows and the hint, whose tags are not
            // SearchTerm. The first row whose text matches wins.
            if ((item.tag as? SearchTerm)?.text == term) {
                return item
            }
        }
        return null
    }

    // region keyboard control

    /** Search key: submits the typed query. */
    override fun onLoadStart() {
        // Without this, returning to the page would refocus the term row instead of the default
        // target.
        focusTerm = null
        submitQuery(getQuery())
    }

    /** Backspace: removes the last code point (surrogate pairs stay whole). */
    override fun onLoadEnd() {
        var query = getQuery()
        if (query.isNotEmpty()) {
            // Example: for "a😀" (length 3) the code point before index 3 is the emoji, charCount
            // is 2, and the result is "a".
            val codePoint = query.codePointBefore(query.length)
            query = query.substring(0, query.length - Character.charCount(codePoint))
        }

        setQueryText(query)
    }

    /** Appends typed text, capped at 100 characters. */
    override fun onQueryChanged(text: String) {
        val s = getQuery()
        // The capped result goes through setQueryText, so an append that leaves the text unchanged
        // does nothing.
        setQueryText(Preconditions.appendCapped(s, 100, text))
    }

    /** Updates the layout chip between letters and symbols. */
    override fun setBusy(busy: Boolean) {
        chip.setText(if (busy) R.string.keyboard_symbols else R.string.keyboard_letters)
    }

    /** Clears the query and confirms it with a toast. */
    override fun onSearchOpened() {
        // An already empty query gets no toast.
        if (getQuery().isEmpty()) {
            return
        }
        setQueryText("")
        UiHelper.showToast(queryInput, R.string.search_cleared)
    }

    /** Starts voice search through [voiceCallback], if any. */
    override fun onSearchClosed() {
        // The recognized phrase comes back to MainActivity as a search intent.
        voiceCallback?.invoke()
    }

    /** Focuses the query field and shows the system soft keyboard. */
    override fun onError() {
        // The field is made focusable first because requestFocus does nothing on a view that
        // cannot take focus.
        queryInput.isFocusable = true
        queryInput.isFocusableInTouchMode = true
        queryInput.requestFocus()
        queryInput.setSelection(queryInput.length())
        val inputManager = queryInput.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.showSoftInput(queryInput, InputMethodManager.SHOW_IMPLICIT)
    }

    // endregion

    /** First key of the on-screen keyboard, once the view exists. */
    override fun createFallbackView(): View? {
        // isInitialized keeps a call made before inflateView from throwing on the lateinit
        // keyboard.
        if (::keyboard.isInitialized) {
            return keyboard.keyRows[0][0]
        }
        return null
    }

    /** A focused query field turns back into "hide the keyboard". */
    override fun handlesBack(): Boolean {
        // Back is left to the shell unless the text field has focus.
        if (!queryInput.isFocused) {
            return false
        }
        hideKeyboard()
        return true
    }

    override fun inflateView(inflater: LayoutInflater, parent: ViewGroup): View {
        val root = inflater.inflate(R.layout.page_search, parent, false)

        queryInput = root.findViewById(R.id.query)
        caret = root.findViewById(R.id.caret)
        placeholder = root.findViewById(R.id.placeholder)
        chip = root.findViewById(R.id.layout_chip)
        keyboard = root.findViewById(R.id.keyboard)
        column = root.findViewById(R.id.column)

        // In-channel mode: the heading names the channel, the placeholder changes and the
        // suggestion column is hidden.
        channel?.let { channel ->
            root.findViewById<TextView>(R.id.search_heading).text =
                root.context.getString(R.string.search_channel_heading, channel.name)
            root.findViewById<TextView>(R.id.placeholder).setText(R.string.search_channel_placeholder)
            column.visibility = View.GONE
        }

        // Runs before the text watcher is attached further down, so setting the initial text does
        // not reach it.
        setQueryText(initialQuery)

        column.column = true
        column.enterWith = FocusScope.COLUMN_ENTER
        column.setClipChildren(false)
        column.setClipToPadding(false)
        keyboard.listener = this
        val voiceVisible = voiceCallback != null
        keyboard.voiceKey.visibility = if (voiceVisible) View.VISIBLE else View.GONE
        // The space key takes the room the microphone key leaves free.
        val spaceMin = keyboard.scaledSize(if (voiceVisible) 143 else 196)
        keyboard.spaceKey.setMinWidth(spaceMin)
        val spaceParams = keyboard.spaceKey.layoutParams
        spaceParams.width = spaceMin
        keyboard.spaceKey.layoutParams = spaceParams

        queryInput.addTextChangedListener(SearchTextWatcher(1, this))
        queryInput.setOnEditorActionListener(EditorActionAdapter(this, 1))
        ViewEffects.attachFocusRing(queryInput)
        queryInput.setOnFocusChangeListener(FocusChangeListener(3, this))
        root.addOnAttachStateChangeListener(AttachStateListener(1, this))

        // Called explicitly because the initial setQueryText ran before any listener was attached;
        // this sets the placeholder and column for initialQuery.
        refreshSearch()
        return root
    }

    /** Stops the caret blinking and cancels pending requests. */
    override fun onReset() {
        blinker?.let {
            // blinker's target and task are cast to View and BlinkRunnable. Setting alpha back to
            // 1 keeps the caret from staying hidden if blinking stopped mid-fade.
            val view = it.first as View
            view.removeCallbacks(it.second as BlinkRunnable)
            view.alpha = 1f
        }
        cancelPending()
    }

    /** Prefers a pending channel row, then a pending term row, else the default target. */
    override val focusTarget: View? get() {
        // Order: channel row by id, then term row by text, then the default. A stored id or term
        // with no matching row falls through to the next choice.
        val enqueuedChannel = focusChannel
        if (enqueuedChannel != null) {
            val channel = findChannelView(ChannelEntry(enqueuedChannel))
            if (channel != null) {
                return channel
            }
        }
        val enqueuedTerm = focusTerm
        return (if (enqueuedTerm != null) findTermView(enqueuedTerm) else null)
            ?: super.focusTarget
    }

    // region column
    fun addItemView(inflater: LayoutInflater, tag: Any, label: String, @DrawableRes icon: Int): View {
        // Rows are appended, so the order of calls in rebuildColumns fixes their order on screen.
        val item = inflater.inflate(R.layout.item_search_term, column, false)

        ViewEffects.attachFocusRing(item)

        // The row's focus listener is read after attachFocusRing, so ScaleFocusListener receives
        // whatever listener that call left on the row.
        item.setOnFocusChangeListener(ScaleFocusListener(item.onFocusChangeListener, 1.02f))

        item.findViewById<TextView>(R.id.label).text = label
        item.findViewById<ImageView>(R.id.icon).setImageResource(icon)
        item.tag = tag
        column.addView(item)
        return item
    }


    fun cancelPending() {
        // Raising generation marks callbacks of older requests as stale, even when cancel does not
        // stop them.
        generation++
        searchResult?.cancel()
        searchResult = null
        suggestResult?.cancel()
        suggestResult = null
        queryInput.removeCallbacks(searchRunnable)
    }

    fun getQuery() = queryInput.text.toString()

    /** Hides the system soft keyboard and moves focus to the keyboard's system key. */
    fun hideKeyboard() {
        val inputManager = queryInput.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(queryInput.windowToken, 0)
        keyboard.systemKey.requestFocus()
    }

    fun refreshSearch() {
        // The placeholder shows only for an exactly empty query; "  " hides it but still counts as
        // blank below.
        placeholder.visibility = if (getQuery().isEmpty()) View.VISIBLE else View.GONE

        // In-channel mode searches on submit only.
        if (channel != null) {
            return
        }
        cancelPending()

        // A non-blank query keeps the previous suggestions on screen until new ones replace them.
        if (getQuery().isBlank()) {
            suggestions = emptyList()
        }
        // Rebuilds only to clear channel matches or for a blank query. Example: typing "ab" after
        // "a" with no channel matches leaves the column as it is.
        if (channelResults.isNotEmpty() || getQuery().isBlank()) {
            channelResults = emptyList()
            rebuildColumns()
        }

        // Each change has already removed the earlier post, so three keystrokes 100 ms apart lead
        // to one request, 200 ms after the last one.
        if (!suppressSearch && !getQuery().isBlank() && queryInput.isAttachedToWindow) {
            queryInput.postDelayed(searchRunnable, 200L)
        }
    }

    fun rebuildColumns() {
        val menu = searchMenu
        // Rebuilding is skipped while the term menu is open, and menuDeferred records that one is
        // still owed.
        if (menu != null && menu.isShowing) {
            menuDeferred = true
            return
        }
        menuDeferred = false
        // Remember the focused row and its index among rows of the same kind.
        val focused = column.findFocus()
        val focusedTag = focused?.tag
        val focusedRow =
            if (focusedTag == null) {
                -1
            } else {
                // The index counts only rows whose tag has the same class. Headers have no tag,
                // and suggestions and history share SearchTerm, so the index spans both sections.
                column.children.filter { it.tag?.javaClass == focusedTag.javaClass }.toList().indexOf(focused)
            }
        val inflater = LayoutInflater.from(column.context)
        column.removeAllViews()
        // The stored last-focused view was just removed, so it is cleared.
        column.lastFocused = null

        val channelRows = channelResults
        val hasChannelRows = channelRows.isNotEmpty()
        val hasAnyResults = hasChannelRows
        // Row budget. With channels, 2 suggestions and 1 history row, or 3 history rows if there
        // are no suggestions. Without channels, 4 suggestions and 2 history rows, or 6 history
        // rows if there are none.
        val suggestionRows = suggestions.take(if (hasAnyResults) 2 else 4)
        val history = historyStore?.terms() ?: emptyList()
        val shownHistory = history
            .filter { it !in suggestionRows }
            .take(
                when {
                    hasAnyResults && suggestionRows.isNotEmpty() -> 1
                    hasAnyResults -> 3
                    suggestionRows.isNotEmpty() -> 2
                    else -> 6
                },
            )

        if (suggestionRows.isNotEmpty()) {
            addSectionHeader(inflater, R.string.search_suggestions, first = true, hasResults = false)
            for (suggestion in suggestionRows) {
                addTermItem(inflater, SearchTerm(suggestion, false), R.drawable.ic_search)
            }
        }

        if (hasAnyResults) {
            addSectionHeader(
                inflater,
                R.string.search_channels,
                first = suggestionRows.isEmpty(),
                hasResults = true,
            )
            for (channel in channelRows) {
                val choice = ChannelEntry(channel.id)
                val item = addItemView(inflater, choice, channel.name, R.drawable.ic_channel)
                // The click handler gets both the ChannelEntry tag and the Channel it was built
                // from.
                item.setOnClickListener(DispatchingClickListener(this, choice, channel, 4))
            }
        }

        if (shownHistory.isNotEmpty()) {
            addSectionHeader(
                inflater,
                R.string.search_history,
                first = suggestionRows.isEmpty() && !hasAnyResults,
                hasResults = hasAnyResults,
            )
            for (term in shownHistory) {
                addTermItem(inflater, SearchTerm(term, true), R.drawable.ic_history)
            }
        }

        // With no rows at all, a hint is added; it is not focusable, so focus never lands on it.
        if (column.childCount == 0) {
            // Nothing to show: a non-focusable hint instead of an empty column.
            column.addView(
                android.widget.TextView(column.context, null, 0, R.style.Text_Hint).apply {
                    setText(R.string.search_empty_column_hint)
                    maxLines = 4
                    setLineSpacing(resources.displayMetrics.density * 6f, 1f)
                    val padding = (8 * resources.displayMetrics.density).toInt()
                    setPadding(padding, padding, padding, padding)
                    isFocusable = false
                },
            )
        }
        // Made visible here whatever visibility it had before.
        column.visibility = View.VISIBLE

        // Refocus the same item if it is still there, else the row at the old
        // index among rows of the same kind, else the first keyboard key.
        if (focusedTag != null) {
            val reused = column.children.filter { it.tag?.javaClass == focusedTag.javaClass }.toList()
                .let { items -> items.getOrNull(if (focusedRow > items.lastIndex) items.lastIndex else focusedRow) }
            val target: View? = when (focusedTag) {
                is SearchTerm -> findTermView(focusedTag.text)
                is ChannelEntry -> findChannelView(focusedTag)
                else -> null
            }
            // An exact match by text or channel id wins, then the row at the old index, then the
            // first keyboard key.
            val nextFocus: View? = target ?: reused ?: keyboard.keyRows[0][0]
            nextFocus?.requestFocus()
        }
    }
    // endregion
}
