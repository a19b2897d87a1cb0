package dev.prilaria.tv

import app.dispatch.ComponentHolder
import dev.prilaria.tv.shell.ShellPage

/** The page stack of the navigator (a kind-17 ComponentHolder keeps it in `state`). */
val ComponentHolder.stack: PageStack get() = PageStack(state as a8.r_2)

/** The navigator's stack seen as shell pages. */
@JvmInline
value class PageStack(val holder: a8.r_2) {
    /** The stacked pages, bottom first. */
    @Suppress("UNCHECKED_CAST")
    val pages: MutableList<ShellPage> get() = holder.a as MutableList<ShellPage>
}
