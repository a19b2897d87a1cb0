package dev.prilaria.tv.shell

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.dispatch.ComponentHolder
import dev.prilaria.tv.R
import dev.prilaria.tv.focus.FocusScope
import java.lang.ref.WeakReference

/**
 * A page of the shell's page stack. The navigator shows it through [view], which inflates it once;
 * [destroy] releases it when it leaves the stack for good. Focus comes back to [savedFocus] when
 * the page is revealed by a pop, to [lastFocus] when playback ends, and otherwise to [focusTarget].
 */
abstract class ShellPage {

    /** The navigator showing this page; set when it is shown. */
    var host: ComponentHolder? = null

    /** The page stack this page is on. */
    val navigator: ComponentHolder
        get() = host!!

    /** The page stack this page is on, as the settings callbacks name it. */
    fun shell(): ComponentHolder = navigator

    /** Focus saved when another page was pushed on top of this one. */
    var savedFocus: WeakReference<View>? = null

    /** Focus saved when the player took over from this page. */
    var lastFocus: WeakReference<View>? = null

    private var root: View? = null

    protected abstract fun inflateView(inflater: LayoutInflater, parent: ViewGroup): View

    /** The page's view, inflated into [parent] on first use. */
    fun view(parent: ViewGroup): View =
        root ?: inflateView(LayoutInflater.from(parent.context), parent).also { root = it }

    /** The view if it has been inflated, without inflating it. */
    fun peekView(): View? = root

    /** Where focus goes when the page is entered; by default the published focus, else the fallback view. */
    open val focusTarget: View?
        get() = published?.get()?.takeIf { it.isAttachedToWindow } ?: createFallbackView()

    /** A view to focus when the page has no better target. */
    open fun createFallbackView(): View? = null

    /** The page's state to restore it from; none by default. */
    open fun snapshot(): Any? = null

    /** Where the search key puts focus on this page. */
    open fun searchTarget(): View? = focusTarget

    fun defaultFocusTarget(): View? = focusTarget

    /** The view focused before playback, while it is still on screen, else the default target. */
    open fun defaultFocus(): View? = lastFocus?.get()?.takeIf { it.isAttachedToWindow } ?: defaultFocusTarget()

    /** The view focused before a page was pushed on top, while it is still on screen. */
    fun restoreFocusTarget(): View? =
        savedFocus?.get()?.takeIf { it.isAttachedToWindow } ?: defaultFocusTarget()

    /** The view the page last reported as its focus; see [publishFocus]. */
    private var published: WeakReference<View>? = null

    /**
     * Keeps focus on the page's container while the focused view goes away (hidden, disabled or
     * reloaded), so that focus does not jump out of the page; [publishFocus] ends the park.
     */
    fun parkFocus() {
        val container = root?.parent as? FocusScope ?: return
        if (!container.hasFocus()) return
        container.isFocusable = true
        container.setTag(R.id.focus_parked, true)
        container.requestFocus()
    }

    /** Records [view] as where the page's focus is, and ends a park of the container. */
    fun publishFocus(view: View) {
        published = WeakReference(view)
        val container = root?.parent as? FocusScope ?: return
        if (container.getTag(R.id.focus_parked) == true) {
            container.setTag(R.id.focus_parked, null)
            container.isFocusable = false
            if (container.isFocused) view.requestFocus()
        }
    }

    /** Called before focus is moved into a page whose preferred view did not take it. */
    open fun prepareFocus() {}

    /** Keys the activity did not consume; true when the page used the key. */
    open fun handleKey(event: KeyEvent): Boolean = false

    /** True when the page handled back itself (closing a tab or a mode) instead of being popped. */
    open fun handlesBack(): Boolean = false

    /** Releases what the page holds: subscriptions, binders, sheets. */
    open fun onReset() {}

    fun destroy() {
        onReset()
        root = null
        host = null
        savedFocus = null
        lastFocus = null
    }
}
