/*
 * Builds player menu rows and keeps menu state across opens: a rating binding cached by video id,
 * a subscribe loader cached by channel id, and the open menu's handle. OverlayClickListener reads
 * and writes these fields directly while building its more menu.
 */
package dev.prilaria.tv.player

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.lifecycle.backpress.TaskDispatcher
import dev.prilaria.tv.ActionLambda
import dev.prilaria.tv.R
import dev.prilaria.tv.ValueSupplier
import dev.prilaria.tv.account.ClickAction
import dev.prilaria.tv.browse.ChannelSubscribeController
import dev.prilaria.tv.browse.PlayerSeekController
import dev.prilaria.tv.browse.VideoActionMenus
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.focus.FocusScope
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.ui.FadeInterpolator
import dev.prilaria.tv.ui.ScaleFocusListener
import menus.ActionMenuHandle

/** PlaybackController's name for dropping a binding's pending work. */
fun PlayerSeekController.cancel() = cancelPending()

class MenuBuilder(val repository: YouTubeContentRepository, val actions: VideoActionMenus, val overlays: OverlayHost, val provider: ValueSupplier) {

    var video: Video? = null
    var videoBinding: PlayerSeekController? = null
    /**
     * Managed by OverlayClickListener: videoId holds the channel id this loader was created for,
     * and a mismatch releases and replaces it.
     */
    var loader: ChannelSubscribeController? = null
    var videoId: String? = null
    var overlayHandle: ActionMenuHandle? = null

    /*
     * PlaybackController's names, which drops this state with the video: the open menu, the
     * subscribe loader with its channel id, and the rating binding with its video.
     */
    var openPanel: ActionMenuHandle? by ::overlayHandle
    var detailsView: ChannelSubscribeController? by ::loader
    var details: String? by ::videoId
    var commentsLoader: PlayerSeekController? by ::videoBinding
    var comments: Video? by ::video

    // Returns the existing binding when it is still for the same video.
    fun observeVideo(e: Video): PlayerSeekController {
        var f: PlayerSeekController? = videoBinding
        if (f != null) {
            val a = video
            if ((a?.id) == e.id) return f
        }
        // A binding for another video has its pending work cancelled before the new one is created
        // and cached.
        f?.cancelPending()
        video = e
        val a = e.id
        val aVar = ActionLambda(9, this, e)
        val actions = actions
        val a2 = actions::observeRatings
        val s = TaskDispatcher(17, this)
        val a3 = repository
        f = PlayerSeekController(a3, a, aVar, a2, s)
        videoBinding = f
        return f
    }

    companion object {
        @JvmStatic
        fun addMenuItem(inflater: LayoutInflater, scope: FocusScope, i: Int, s: String, a: () -> Any?): View {
            val from = inflater.inflate(R.layout.item_menu, scope, false)
            FadeInterpolator.attach(from)
            from.onFocusChangeListener = ScaleFocusListener(from.onFocusChangeListener, 1.02f)
            bindMenuItem(from, i, s)
            from.setOnClickListener(ClickAction(5, a))
            scope.addView(from)
            return from
        }

        /**
         * Binds the optional icon and the label onto an R.layout.item_menu row.
         */
        @JvmStatic
        fun bindMenuItem(view: View, i: Int, s: String) {
            // Icon id 0 leaves the layout's icon untouched; the label also becomes the content
            // description.
            if (i != 0) (view.findViewById<ImageView>(R.id.icon)).setImageResource(i)
            (view.findViewById<TextView>(R.id.label)).text = s
            view.contentDescription = s
        }
    }
}
