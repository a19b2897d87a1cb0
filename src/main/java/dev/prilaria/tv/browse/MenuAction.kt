/*
 * Runs one of several video-menu actions on VideoActionMenus as a no-argument function, with the
 * branch fixed by mode when the object is built. The two secondary constructors differ only in
 * parameter order: view, menus, video selects mode 7, the save-dialog fallback, and view, video,
 * menus selects mode 3, the QR code. Several branches first read the current account from
 * menus.session and do nothing when no one is signed in.
 */
package dev.prilaria.tv.browse

import android.view.View
import app.dispatch.ComponentHolder
import app.lifecycle.backpress.ComponentFactory
import dev.prilaria.tv.R
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.ui.showQrCode

/** Deferred video menu actions on [menus], chosen by [mode]. */
internal class MenuAction(
    val menus: VideoActionMenus,
    val video: Video,
    val view: View,
    val mode: Int,
) : () -> Unit {

    constructor(view: View, menus: VideoActionMenus, video: Video) : this(menus, video, view, 7)

    constructor(view: View, video: Video, menus: VideoActionMenus) : this(menus, video, view, 3)

    override fun invoke() {
        when (mode) {
            0 -> {
                // The account menu needs an account id, so nothing opens while signed out.
                val account = menus.session.accountStore.current()
                if (account != null) {
                    menus.showAccountMenu(account.id, video.id, view, null, null)
                }
            }
            1 -> menus.showVideoMenu(video, view)
            2 -> menus.showSaveDialog(video, view, ComponentFactory(8))
            3 -> {
                val anchor = view
                val context = anchor.context
                val url = "https://youtu.be/" + video.id
                val host = (menus.hostProvider() as ComponentHolder).extra as OverlayHost
                val title = context.getString(R.string.menu_open_on_phone)
                val hint = context.getString(R.string.video_qr_hint)
                // The same link is passed as both the shown text and the QR payload.
                showQrCode(host, anchor, title, url, hint, url)
            }
            // Modes 4 and 5 differ only in the flag passed to updateVideo.
            4 -> menus.updateVideo(video, view, true)
            5 -> menus.updateVideo(video, view, false)
            6 -> {
                if (menus.session.accountStore.current() != null) {
                    menus.showVideoMenu(video, view)
                }
            }
            else -> {
                // Falls back to the focused view when the anchor is detached or hidden.
                val parent = view
                // Example: if the anchor row was recycled off screen, isShown is false, so the
                // dialog anchors to whatever view holds focus in the overlay root instead; if
                // nothing there is focused, no dialog opens.
                val focused = (if (parent.isAttachedToWindow && parent.isShown) parent else null)
                    ?: ((menus.hostProvider() as ComponentHolder).extra as OverlayHost).rootView.findFocus()
                if (menus.session.accountStore.current() != null && focused != null) {
                    menus.showSaveDialog(video, focused, ComponentFactory(8))
                }
            }
        }
    }
}
