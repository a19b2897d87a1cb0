/*
 * Binds one comment's views and tracks the image work started for it, so everything can be
 * cancelled when the holder is recycled. loadImage serves bitmaps from the in-memory cache or
 * starts an async load whose job joins pendingLoads. The animated picture is decoded lazily in
 * loadPicture when the item view gains focus, and it is applied only if the same comment is still
 * bound. reset cancels all of this, restores the views and clears item, so it has to run before
 * the holder is bound to another comment.
 */
package dev.prilaria.tv.browse

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dev.prilaria.tv.ActionDispatchLambda
import dev.prilaria.tv.R
import dev.prilaria.tv.content.CancelableJob
import dev.prilaria.tv.content.Comment
import dev.prilaria.tv.content.youtube.CancelFlag
import dev.prilaria.tv.content.youtube.ThumbnailDecodeTask
import dev.prilaria.tv.content.BitmapLruCache
import images.ImageSource
import images.load
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Holds a comment's views, plus the in-flight image loads and the animated picture
 * so they can be cancelled when the holder is reset.
 */
class CommentViewHolder(view: View, val images: ImageSource) : RecyclerView.ViewHolder(view) {
    /**
     * Each id must exist in the layout; a null lookup fails the non-null property type and throws
     * while the holder is being constructed.
     */
    @JvmField
    val avatarView: ImageView = view.findViewById(R.id.avatar)
    val authorView: TextView = view.findViewById(R.id.author)
    val byUploaderView: View = view.findViewById(R.id.by_uploader)
    val pinnedView: View = view.findViewById(R.id.pinned)
    val publishedView: TextView = view.findViewById(R.id.published)
    val textView: TextView = view.findViewById(R.id.text)
    @JvmField
    val pictureView: ImageView = view.findViewById(R.id.picture)
    val footerView: View = view.findViewById(R.id.footer)
    val likesIconView: View = view.findViewById(R.id.likes_icon)
    val likesView: TextView = view.findViewById(R.id.likes)
    val heartedView: View = view.findViewById(R.id.hearted)
    val repliesIconView: View = view.findViewById(R.id.replies_icon)
    val repliesView: TextView = view.findViewById(R.id.replies)
    val resources: Resources = view.resources

    /** Avatar size in pixels. */
    val avatarSize: Int = resources.getDimensionPixelSize(R.dimen.comment_avatar)

    /** The in-flight async image loads issued for the current comment. */
    val pendingLoads = ArrayList<CancelableJob>(3)

    /** The comment currently bound to this holder, or null when empty. */
    var item: Comment? = null
    /**
     * A non-null pictureDrawable means the animated picture is already on screen, so loadPicture
     * returns early; pictureBitmap is the static image that cancelPicture puts back.
     */
    @JvmField
    var pictureDrawable: Drawable? = null
    @JvmField
    var pictureBitmap: Bitmap? = null
    /**
     * The single in-flight animated decode, kept apart from pendingLoads; while it is non-null,
     * loadPicture starts nothing new.
     */
    var pendingLoad: CancelableJob? = null
    /**
     * These are passed as the decode target size at the moment loadPicture runs.
     */
    var imageWidth = 0
    var imageHeight = 0

    /**
     * Clipping to the outline makes the avatar and picture follow the shape of their view outline
     * instead of a plain rectangle.
     */
    init {
        avatarView.clipToOutline = true
        pictureView.clipToOutline = true
        // The animated picture is requested only when focus is gained; losing focus does not
        // cancel it.
        view.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) loadPicture()
        }
    }

    fun loadPicture() {
        val comment = item ?: return
        val image = comment.image ?: return
        if (!image.animated) return
        // Stops a second decode when the picture is already shown or one is still pending.
        if (pictureDrawable != null || pendingLoad != null) return
        val url = image.url
        // The comment is captured here and compared by identity on delivery, so a result that
        // arrives after reset or rebinding is dropped; a null drawable is ignored too.
        val onLoaded: (Drawable?) -> Unit = { drawable ->
            if (drawable != null && item === comment) {
                pictureDrawable = drawable
                pictureView.setImageDrawable(drawable)
                (drawable as? Animatable)?.start()
            }
        }
        // Decoding runs on images.executor only on API 28 and above. Below that, onLoaded(null)
        // does nothing and a NoopCanceller is stored, so pendingLoad stays set and loadPicture
        // does nothing more until cancelPicture clears it.
        val loader: CancelableJob = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The same AtomicBoolean is handed to the decode task and wrapped by the returned
            // CancelFlag.
            val canceled = AtomicBoolean()
            images.executor.execute(
                ThumbnailDecodeTask(canceled, images, url, imageWidth, imageHeight, onLoaded),
            )
            CancelFlag(canceled, 0)
        } else {
            onLoaded(null)
            NoopCanceller(0)
        }
        pendingLoad = loader
    }

    /**
     * The order matters: loads are cancelled first, then view animations are stopped and alpha is
     * forced back to 1 so an interrupted fade cannot leave a view see-through. cancelPicture runs
     * while pictureBitmap is still set, and item is cleared last so any late result fails the
     * identity check.
     */
    fun reset() {
        for (load in pendingLoads) load.cancel()
        pendingLoads.clear()
        avatarView.animate().cancel()
        avatarView.alpha = 1f
        pictureView.animate().cancel()
        pictureView.alpha = 1f
        cancelPicture()
        pictureBitmap = null
        item = null
    }

    /**
     * The cache key joins size and url; for example, width 48, height 48 and url u give "48×48 u".
     * On a hit, block runs synchronously and nothing is tracked. On a miss, the job is added to
     * pendingLoads so reset can cancel it.
     */
    fun loadImage(url: String, width: Int, height: Int, view: ImageView, block: (Bitmap) -> Any?) {
        val key = "$width×$height $url"
        val memory = (images.third as BitmapLruCache).get(key)
        if (memory != null) {
            block(memory)
            return
        }
        // Captures the comment bound at request time and passes it to the callback together with
        // block and the target view.
        val expected = item
        val load = images.load(url, width, height, ActionDispatchLambda(this, expected, block, view, 3))
        pendingLoads.add(load)
    }

    /**
     * Safe to call repeatedly. It stops an animated drawable, then shows pictureBitmap again, and
     * a null pictureBitmap leaves the view empty.
     */
    fun cancelPicture() {
        pendingLoad?.cancel()
        pendingLoad = null
        val drawable = pictureDrawable ?: return
        if (drawable is Animatable) drawable.stop()
        pictureDrawable = null
        pictureView.setImageBitmap(pictureBitmap)
    }
}
