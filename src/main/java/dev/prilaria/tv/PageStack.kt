package dev.prilaria.tv

import app.dispatch.ComponentHolder
import dev.prilaria.tv.shell.ShellPage

/** The page stack of the navigator (a kind-17 ComponentHolder keeps it in `state`). */
val ComponentHolder.stack: a8.r_2 get() = state as a8.r_2

/** The stacked pages, bottom first. */
@Suppress("UNCHECKED_CAST")
val a8.r_2.pages: MutableList<ShellPage> get() = a as MutableList<ShellPage>
