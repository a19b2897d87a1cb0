/*
 * Fades in a comment row's image once it has loaded: kind 0 the author's avatar, kind 1 the
 * attached picture.
 */
package dev.prilaria.tv.browse

class FadeInCallback(val holder: CommentViewHolder, val kind: Int) : (Any?) -> Any? {
    override fun invoke(loaded: Any?): Any? {
        val view = if (kind == 0) holder.avatarView else holder.pictureView
        view.alpha = 0f
        view.animate().alpha(1f).setDuration(150L).start()
        return Unit
    }
}
