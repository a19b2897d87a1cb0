/*
 * Drives a text-entry page that either creates a playlist (optionally seeded with one video) or
 * renames an existing one, using the on-screen TvKeyboard or the system IME. inflateView finds the
 * views, picks the create, add or rename layout and starts the caret blink; keyboard callbacks
 * then edit the text through setQuery, and a TextWatcher keeps the placeholder and submit key in
 * step. onLoadStart submits: it rechecks the account captured at construction, enqueues a rename
 * or create request, and stores its CancelFlag in pendingRequest so onReset can cancel it and
 * repeat submits are ignored.
 */
package dev.prilaria.tv.browse

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import dev.prilaria.tv.R
import dev.prilaria.tv.content.LoadState
import dev.prilaria.tv.content.Playlist
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.content.youtube.CancelFlag
import dev.prilaria.tv.content.youtube.PlaylistEditTask
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.search.SearchListener
import dev.prilaria.tv.search.TvKeyboard
import dev.prilaria.tv.shell.ShellPage
import dev.prilaria.tv.ui.FocusRing
import util.TextInput
import dev.prilaria.tv.content.youtube.*

class PlaylistEditPage(
    private val source: LoadState,
    private val playlistVideo: Video?,
    private val playlist: Playlist?,
    private val onResult: (Any?) -> Unit,
) : ShellPage(), SearchListener {
    /**
     * Secondary form for create or add: it has no playlist, so it never renames, and it wraps
     * onDone so the result argument is dropped.
     */
    constructor(source: LoadState, playlistVideo: Video?, onDone: (() -> Any?)?) :
        this(source, playlistVideo, null, { onDone?.invoke() })

    // Pin the creator we typed as: if the signed-in account has since changed
    // (or signed out), this page is stale and must not create on the new one.
    private val videoId = (source as YouTubeContentRepository).accountState.current()?.id

    /**
     * All lateinit views are assigned in inflateView, so query, setQuery and the other view
     * methods must not run before it.
     */
    lateinit var input: EditText
    private lateinit var caret: View
    private lateinit var placeholder: View
    private lateinit var chip: TextView
    private lateinit var keyboard: TvKeyboard
    /**
     * Keeps the caret and its blink runnable together so onReset can remove the exact callback
     * that inflateView posted.
     */
    private var caretBlink: Pair<View, Runnable>? = null
    private var pendingRequest: CancelFlag? = null

    val query: String get() = input.text.toString()

    /** The OK key on the action button. */
    override fun onLoadStart() {
        // Trimming means a title of only spaces counts as empty and is never sent, matching the
        // dimmed submit key in updatePlaceholder.
        val title = query.trim()
        // While pendingRequest is set, further OK presses return here without sending anything.
        if (title.isEmpty() || pendingRequest != null) return
        // The id captured at construction must still match the current account; if it is null or
        // differs, the page is popped without any request.
        if (videoId != null && videoId == (source as YouTubeContentRepository).accountState.current()?.id) {
            val app = input.context
            // An unchanged rename title closes the page without calling the server or onResult.
            if (title == playlist?.title) {
                navigator.popPage()
                return
            }
            // The local onResult shadows the property, so the success path calls the constructor
            // callback through this.onResult with the title (a rename's new title).
            fun onResult(result: Result<Any?>) {
                val success = result.isSuccess
                Toast.makeText(
                    app,
                    when {
                        // Any failure uses the create-failed text, even for rename or add; success
                        // text is chosen by mode, with playlistVideo taking precedence over
                        // playlist.
                        !success -> R.string.playlist_create_failed
                        playlistVideo != null -> R.string.playlist_add_done
                        playlist != null -> R.string.playlist_rename_done
                        else -> R.string.playlist_create_done
                    },
                    Toast.LENGTH_SHORT,
                ).show()
                if (success) this.onResult.invoke(title) else pendingRequest = null
            }
            pendingRequest = if (playlist != null) {
                val playlistId = playlist.id
                val editor = (source as YouTubeContentRepository).playlistEditor
                // The request body is wrapped in a lambda so the editor task builds it when it
                // runs; the token is fetched now, on this thread.
                val renameBody = { editor.renameBody(title) }
                val token = editor.accessToken()
                editor.client.enqueueEdit(::onResult, PlaylistEditTask(token, false, playlistId, editor, renameBody))
            } else {
                val targetVideoId = playlistVideo?.id
                val creator = (source as YouTubeContentRepository).playlistCreator
                val token = creator.accessToken()
                // The created playlist gets targetVideoId when the page was opened for a video,
                // otherwise null.
                creator.client.enqueue(::onResult) { creator.createPlaylist(token, targetVideoId, title) }
            }
        } else {
            navigator.popPage()
        }
    }

    override fun onLoadEnd() {
        val query = query
        // Removes one code point, not one char: for "ab😀" the last code point needs 2 chars, so 2
        // are dropped, leaving "ab"; on empty text 0 are dropped.
        setQuery(query.dropLast(if (query.isEmpty()) 0 else Character.charCount(query.codePointBefore(query.length))))
    }

    override fun onQueryChanged(text: String) {
        // Passes the current text, the 150 limit and the typed text to TextInput.appendLimited,
        // then writes the result through setQuery.
        setQuery(TextInput.appendLimited(query, 150, text))
    }

    override fun setBusy(busy: Boolean) {
        // The chip shows the symbols label while busy and the letters label otherwise.
        chip.setText(if (busy) R.string.keyboard_symbols else R.string.keyboard_letters)
    }

    override fun onSearchOpened() {
        setQuery("")
    }

    override fun onSearchClosed() = Unit

    /** Hands typing over to the system IME. */
    override fun onError() {
        // The input is made focusable here because the system IME needs a focused EditText to type
        // into; setSelection puts the cursor at the end.
        input.isFocusable = true
        input.isFocusableInTouchMode = true
        input.requestFocus()
        input.setSelection(input.length())
        val imm = input.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * The first key of the first keyboard row is the fallback focus target.
     */
    override fun createFallbackView(): View = keyboard.keyRows[0][0]

    override fun handlesBack(): Boolean {
        // Back first closes the system IME and returns focus to the keyboard.
        if (input.isFocused) {
            hideKeyboard()
            return true
        }
        // During a rename in flight Back is consumed so the page stays open; a create in flight
        // does not block Back.
        return playlist != null && pendingRequest != null
    }

    override fun inflateView(inflater: LayoutInflater, parent: ViewGroup): View {
        val view = inflater.inflate(R.layout.page_new_playlist, parent, false)
        input = view.findViewById(R.id.query)
        caret = view.findViewById(R.id.caret)
        placeholder = view.findViewById(R.id.placeholder)
        chip = view.findViewById(R.id.layout_chip)
        keyboard = view.findViewById(R.id.keyboard)
        keyboard.listener = this
        // Default submit label for create and add; rename mode overrides it below.
        keyboard.searchKey.setText(R.string.key_create)

        val video = playlistVideo
        if (video != null) {
            view.findViewById<TextView>(R.id.title).text =
                (source as YouTubeContentRepository).deArrowService.applyOverride(video).title
            view.findViewById<TextView>(R.id.channel).text = video.channel
            view.findViewById<View>(R.id.cover_frame).clipToOutline = true
            (source as YouTubeContentRepository).thumbnails.bindVideoCover(video, view.findViewById<ImageView>(R.id.cover), true)
        } else {
            // Without a video, the video card is hidden and the heading says the new playlist will
            // be empty, unless rename mode replaces it.
            view.findViewById<TextView>(R.id.playlist_target_heading).setText(R.string.new_playlist_empty)
            val playlist = playlist
            if (playlist != null) {
                view.findViewById<TextView>(R.id.playlist_edit_heading).setText(R.string.playlist_rename)
                view.findViewById<TextView>(R.id.playlist_target_heading).setText(R.string.playlist_rename_hint)
                view.findViewById<View>(R.id.playlist_private_note).visibility = View.GONE
                view.findViewById<View>(R.id.playlist_action_hint).visibility = View.GONE
                keyboard.searchKey.setText(R.string.playlist_rename_save)
                // Prefilling runs after input is found and before the TextWatcher is attached, so
                // updatePlaceholder at the end applies the prefilled state.
                setQuery(playlist.title)
            }
            view.findViewById<View>(R.id.title).visibility = View.GONE
            view.findViewById<View>(R.id.channel).visibility = View.GONE
            view.findViewById<View>(R.id.cover_frame).visibility = View.GONE
        }

        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) = updatePlaceholder()
        })
        // Returning false leaves the editor action unconsumed after submitting.
        input.setOnEditorActionListener { _, _, _ -> onLoadStart(); false }
        FocusRing.attach(input)
        input.setOnFocusChangeListener { _, hasFocus ->
            input.setShowSoftInputOnFocus(!hasFocus)
            if (!hasFocus) hideKeyboard()
        }
        // Blinks the caret until the page is torn down.
        val runnable = object : Runnable {
            override fun run() {
                // Toggles between hidden and fully visible, then reposts itself, so it blinks
                // every 530 ms until onReset removes it.
                caret.alpha = if (caret.alpha == 0f) 1f else 0f
                caret.postDelayed(this, 530L)
            }
        }
        caret.alpha = 1f
        caret.postDelayed(runnable, 530L)
        caretBlink = caret to runnable
        updatePlaceholder()
        return view
    }

    override fun onReset() {
        // Stopping the blink leaves the caret visible rather than stuck at alpha 0.
        caretBlink?.let { (caret, runnable) ->
            caret.removeCallbacks(runnable)
            caret.alpha = 1f
        }
        // Cancels any in-flight create or rename when the page is reset.
        pendingRequest?.cancel()
    }

    fun hideKeyboard() {
        val imm = input.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(input.windowToken, 0)
        // Moving focus to the keyboard's system key takes it off the input, which also triggers
        // the focus listener.
        keyboard.systemKey.requestFocus()
    }

    fun updatePlaceholder() {
        // Placeholder shows only for truly empty text; the key dims for blank text too, so "  "
        // hides the placeholder yet keeps the key dim.
        placeholder.visibility = if (query.isEmpty()) View.VISIBLE else View.GONE
        // Dim the submit key while there's nothing to create.
        keyboard.searchKey.alpha = if (query.isBlank()) 0.45f else 1f
    }

    fun setQuery(query: String) {
        // Skipping equal text avoids setText firing the watcher and resetting the selection for no
        // change.
        if (query == this.query) return
        input.setText(query)
        input.setSelection(input.length())
    }
}
