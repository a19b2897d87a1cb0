/*
 * How browse pages reach the page stack they were pushed on: ShellPage.host is the stack's
 * ComponentHolder (kind 17), whose extra slot holds the overlay host.
 */
package dev.prilaria.tv.browse

import app.dispatch.ComponentHolder
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.shell.ShellPage

internal val ComponentHolder.overlays: OverlayHost
    get() = extra as OverlayHost

internal fun ComponentHolder.push(page: ShellPage) = pushPage(page)

/** Leaves the page on top (PlaylistMenu's secondaryScreen, once its playlist is deleted). */
internal fun ComponentHolder.dismiss() = popPage()
