/*
 * The retry button of the comments sheet: loads the comments again from where they failed.
 */
package dev.prilaria.tv.browse

import android.view.View

class SheetClickListener(val kind: Int, val sheet: CommentSheet, val host: VideoListPager) : View.OnClickListener {
    override fun onClick(view: View) {
        host.videoList.resume()
    }
}
