/*
 * Adapts video items into card holders for a grid. It keeps two listener registrations, one with
 * the preview loader and one with the feed controller, tied to whether a recycler is attached.
 * Attaching and detaching both end in rebindFeed. That method cancels the previous registrations
 * and makes new ones only while a recycler is present, so a detached adapter holds neither
 * listener.
 */
package dev.prilaria.tv.browse

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import lambdas.BranchLambda as CallbackLambda
import dev.prilaria.tv.PreviewOpener
import dev.prilaria.tv.R
import dev.prilaria.tv.content.CancelableJob
import dev.prilaria.tv.content.SessionCache
import dev.prilaria.tv.content.observe
import dev.prilaria.tv.content.youtube.ImageLoader as ThumbnailLoader
import preview.PreviewLoader
import state.WatchState

// Adapter for a grid of video cards; keeps the preview and feed listeners bound to the attached recycler.
class VideoGridAdapter2(val thumbnails: ThumbnailLoader) : BaseAdapter(VideoIdAccessor.INSTANCE) {

    var observer: CancelableJob? = null
    var selectionMode = false
    var previewLoader: PreviewLoader? = null
    var feed: WatchState? = null
    var previewOpener: PreviewOpener?
        get() = previewLoader
        set(value) { previewLoader = value }
    var focusedHolder: VideoCardHolder? = null
    var recycler: RecyclerView? = null
    var subscription: Canceller? = null
    var animate = true

    /** Title overrides merged into each card, and the fetches started for them. */
    var listing: SessionCache? = null

    /** Set on the all-subscriptions feed: its first card may show the new-video badge. */
    var numberNews = false
    var needsRefresh: Boolean
        get() = numberNews
        set(value) { numberNews = value }

    override fun onAttachedToRecyclerView(recycler: RecyclerView) {
        // The cast throws if the adapter is attached to a recycler that is not a VideoGrid.
        grid = recycler as VideoGrid
        this.recycler = recycler
        rebindFeed()
    }

    override fun onDetachedFromRecyclerView(recycler: RecyclerView) {
        // grid is cleared only if it still points at the recycler being detached.
        if (grid === recycler) grid = null
        this.recycler = null
        rebindFeed()
    }

    override fun createVideoHolder(inflater: LayoutInflater, parent: ViewGroup): BaseCardHolder {
        val view = inflater.inflate(R.layout.item_video_card, parent, false)
        return VideoCardHolder(this, view)
    }

    // Drops the old preview and feed listeners and registers new ones while a recycler is attached.
    fun rebindFeed() {
        // Both old registrations are cancelled first, so repeated calls never leave the callback
        // registered twice.
        subscription?.cancel()
        observer?.cancel()
        val recycler = recycler
        val requested = CallbackLambda(18, recycler, this)
        val loader = listing
        // listing and feed are read at call time, so changing either takes effect only on
        // the next rebindFeed. One callback instance serves both registrations.
        subscription = if (recycler != null && loader != null) loader.observe(requested) else null

        var success: CancelableJob? = null
        if (recycler != null) {
            val f = feed
            if (f != null) {
                success = f.observe(requested)
            }
        }
        observer = success
    }

    companion object {
        @JvmField
        val PAYLOAD = Any()
    }
}
