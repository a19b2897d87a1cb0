/*
 * Grid card for one Video. bindVideo merges feed and listing overrides into the item, then fills
 * title, meta, thumbnail, duration or progress text, badges and the progress line. setActive keeps
 * the adapter's focus state and clears storyboard preview state on blur. The listing's
 * CancelAction lives in pendingJob: it is created on attach or bind, and cancelled on detach, on
 * recycle or when the video changes.
 */
package dev.prilaria.tv.browse

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import lambdas.BranchLambda
import dev.prilaria.tv.R
import dev.prilaria.tv.content.CancelAction
import dev.prilaria.tv.content.CancelableJob
import dev.prilaria.tv.content.ChunkLayout
import dev.prilaria.tv.content.ImageLoader
import dev.prilaria.tv.content.loadFrames
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.ui.ProgressLine
import androidx.appcompat.widget.TooltipCompat

class VideoCardHolder(
    val adapter: VideoGridAdapter2,
    view: View,
) : BaseViewHolder<Any?>(view) {
    val cover: ImageView = view.findViewById(R.id.cover)
    val title: TextView = view.findViewById(R.id.title)
    val meta: TextView = view.findViewById(R.id.meta)
    val length: TextView = view.findViewById(R.id.length)
    val liveBadge: View = view.findViewById(R.id.live)
    val watchBadge: TextView = view.findViewById(R.id.watch_badge)
    val progress: ProgressLine = view.findViewById(R.id.progress)
    val storyboardPreview: CardStoryboardPreview = view.findViewById(R.id.storyboard_preview)

    /**
     * Id of the bound video; bindVideo compares against it to tell a rebind of the same video from
     * a new one.
     */
    var videoId: String? = null
    var watched = false
    var imageLoad: CancelableJob? = null
    var storyboard: ChunkLayout? = null
    var previewActive = false

    /** The storyboard request the preview opener started for this card ([imageLoad]). */
    var preview: CancelableJob?
        get() = imageLoad
        set(value) {
            imageLoad = value
        }

    /** The names the storyboard result (BranchLambda kind 19) reads. */
    val boundVideoId: String?
        get() = videoId
    val previewPending: Boolean
        get() = previewActive
    var pendingJob: CancelAction? = null

    init {
        val coverFrame = view.findViewById<View>(R.id.cover_frame)
        coverFrame.setClipToOutline(true)
        // The kind 0 listener starts the progress job on attach and cancels it on detach.
        view.addOnAttachStateChangeListener(AttachStateListener(0, this))
    }

    override fun bind(i: Int, o: Any?) {
        val video = o as Video
        bindVideo(video, i)
    }

    /**
     * Gaining focus makes this holder the adapter's focusedHolder and stores the video id as the
     * listing's currentKey. Losing focus cancels the image load and resets the storyboard preview.
     */
    override fun setActive(z: Boolean): Unit {
        // watched covers stay dimmed while not focused
        val coverAlpha = when {
            this.watched && !z -> 199
            else -> 255
        }
        this.cover.setImageAlpha(coverAlpha)
        val gridAdapter = this.adapter
        if (z) {
            gridAdapter.focusedHolder = this
            val id = this.videoId
            if (id != null) {
                val listing = gridAdapter.listing
                if (listing != null) {
                    listing.currentKey = id
                }
            }
        } else {
            // The identity check keeps a card that just gained focus from being cleared by the
            // previous card's blur.
            if (gridAdapter.focusedHolder === this) {
                gridAdapter.focusedHolder = null
            }
            val load = this.imageLoad
            if (load != null) {
                load.cancel()
            }
            this.imageLoad = null
            this.storyboard = null
            this.previewActive = false
            this.storyboardPreview.reset()
        }

    }

    /**
     * Runs the blur teardown, cancels the progress job and resets cover alpha and the thumbnail
     * load, so a reused holder carries nothing from its last video.
     */
    override fun recycle(): Unit {
        setActive(false)

        this.pendingJob?.cancel()
        this.pendingJob = null

        this.videoId = null
        this.watched = false

        val coverView = this.cover
        coverView.setImageAlpha(255)

        this.adapter.thumbnails.cancelLoad(coverView)

    }

    fun bindVideo(video: Video, position: Int) {
        var mergedVideo = video

        val id = video.id
        // Preview and job state belong to one video, so they are dropped only when the id changes;
        // rebinding the same video keeps an in-flight storyboard and job.
        if (this.videoId != id) {
            this.imageLoad?.cancel()
            this.imageLoad = null
            this.storyboard = null
            this.previewActive = false
            this.storyboardPreview.reset()

            this.pendingJob?.cancel()
            this.pendingJob = null
            this.videoId = id
        }
        val cardView = this.itemView
        // The attach listener fires only on attach, so a card bound while already attached starts
        // its job here; startProgressJob does nothing while a job exists.
        if (cardView.isAttachedToWindow()) {
            startProgressJob()
        }
        val gridAdapter = this.adapter

        // The feed's itag is applied first and the listing override second, so the listing wins on
        // any field both set.
        val feed = gridAdapter.feed
        if (feed != null) {
            mergedVideo = feed.withItag(video)
        }

        val listing = gridAdapter.listing
        if (listing != null) {
            mergedVideo = listing.applyOverride(mergedVideo)
        }

        val titleText = mergedVideo.title

        val context = cardView.context

        val progressSec = mergedVideo.progressSec
        val titleView = this.title
        BrowseDialogs.setTextIfChanged(titleView, titleText)

        // The last flag is true only at position 0, when the adapter needs a refresh and the video
        // is finished.
        BrowseDialogs.bindVideoMeta(
            this.meta,
            this.watchBadge,
            mergedVideo,
            gridAdapter.animate,
            gridAdapter.needsRefresh && position == 0 && mergedVideo.isResumable
        )

        val thumbnails = gridAdapter.thumbnails
        val coverView = this.cover
        thumbnails.bindVideoCover(mergedVideo, coverView, false)

        // Taken from the merged item, so the alpha matches what is shown; focus picks 199 or 255
        // as in setActive.
        this.watched = mergedVideo.isNearEnd(progressSec)
        val coverAlpha = if (this.watched && !cardView.isFocused()) 199 else 255
        (this@VideoCardHolder).cover.setImageAlpha(coverAlpha)

        val durationOrNull = mergedVideo.durationSec
        // A missing duration counts as 0, which hides the length label and the progress line.
        val durationSec = durationOrNull ?: 0

        // showsProgress marks a resumable video with a known duration: the progress line shows and the length
        // label is raised.
        val showsProgress = mergedVideo.isResumable && durationSec > 0

        // 0 is View.VISIBLE and 8 is View.GONE. The live badge shows only for an unknown duration,
        // the length label only for a known positive one.
        val liveVisibility = if (mergedVideo.isDurationUnknown) 0 else 8
        val liveBadgeView = this.liveBadge
        liveBadgeView.setVisibility(liveVisibility)

        val lengthVisibility = if (!mergedVideo.isDurationUnknown && durationSec > 0) 0 else 8
        val lengthView = this.length
        lengthView.setVisibility(lengthVisibility)

        if (durationSec > 0) {
            // Resumable videos show position over length through card_progress; others show the
            // plain length.
            val lengthText: String = if (mergedVideo.isResumable) {
                val positionText = BrowseDialogs.formatDuration(progressSec)
                val durationText = BrowseDialogs.formatDuration(durationSec)

                context.getString(R.string.card_progress, positionText, durationText)
            } else {
                // [h:]mm:ss
                val totalSec = Math.max(durationSec, 0)
                // For example, 3725 gives 1, 2 and 5 and "1:02:05", while 125 gives "02:05" with
                // no hour part.
                val hours = totalSec / 3600
                val minutes = totalSec % 3600 / 60
                val seconds = totalSec % 60

                val sb = StringBuilder()
                if (hours > 0) {
                    sb.append(hours)
                    sb.append(':')
                }
                if (minutes < 10) {
                    sb.append('0')
                }
                sb.append(minutes)
                sb.append(':')
                if (seconds < 10) {
                    sb.append('0')
                }
                sb.append(seconds)

                val formatted = sb.toString()

                formatted
            }

            BrowseDialogs.setTextIfChanged(this.length, lengthText)
        }

        val displayMetrics = context.getResources().getDisplayMetrics()
        val density = displayMetrics.density

        val layoutParams = this.length.getLayoutParams()
        val marginLayoutParams = layoutParams as? ViewGroup.MarginLayoutParams
        if (marginLayoutParams != null) {
            // The margin is 11 dp when the progress line shows beneath, else 8 dp, scaled by
            // density. Layout params are set again only when the margin changes.
            val bottomMarginPx = ((if (showsProgress) 11 else 8) * density).toInt()
            if (marginLayoutParams.bottomMargin != bottomMarginPx) {
                marginLayoutParams.bottomMargin = bottomMarginPx
                this.length.setLayoutParams(marginLayoutParams)
            }

        }
        val liveLayoutParams = this.liveBadge.getLayoutParams()
        val liveMarginLayoutParams = liveLayoutParams as? ViewGroup.MarginLayoutParams
        if (liveMarginLayoutParams != null) {
            val liveMarginPx = (8 * density).toInt()
            if (liveMarginLayoutParams.bottomMargin != liveMarginPx) {
                liveMarginLayoutParams.bottomMargin = liveMarginPx
                this.liveBadge.setLayoutParams(liveMarginLayoutParams)
            }
        }

        val progressVisibility = if (showsProgress) 0 else 8
        val progressView = this.progress
        progressView.setVisibility(progressVisibility)

        // For example, 30 s into a 120 s video gives 0.25; with no duration the fraction is 0.
        val progressFraction = if (durationSec > 0) progressSec.toFloat() / durationSec else 0f
        progressView.fraction = progressFraction


        cardView.setContentDescription(titleText)
        TooltipCompat.setTooltipText(cardView, if (mergedVideo.isNearEnd(progressSec)) context.getString(R.string.badge_watched) else null)
    }

    /** Ends [video]'s preview on this card, as losing focus does: the request and storyboard are dropped. */
    fun stopPreview(video: Video) {
        if (this.videoId != video.id) return
        this.imageLoad?.cancel()
        this.imageLoad = null
        this.storyboard = null
        this.previewActive = false
        this.storyboardPreview.reset()
    }

    /**
     * Runs only if the card still shows this video and is focused, shown and in a focused window.
     * previewActive is set even without a storyboard. Frames load only when the spec differs and
     * its maxWindow is at least 2, starting from chunk 0, with the handle kept in
     * pendingAnimation.
     */
    fun startPreview(video: Video): Unit {
        if (this.videoId == video.id) {
            val cardView = this.itemView
            if (cardView.isFocused() && cardView.isShown() && cardView.hasWindowFocus()) {
                this.previewActive = true
                val storyboardSpec = this.storyboard
                if (storyboardSpec != null) {

                    val preview = this.storyboardPreview

                    if (preview.spec !== storyboardSpec) {
                        preview.reset()
                        if (storyboardSpec.maxWindow >= 2) {
                            preview.spec = storyboardSpec
                            val mainHandler = ImageLoader.mainHandler
                            val context = preview.getContext()
                            val frameCallback = BranchLambda(5, preview, storyboardSpec)
                            val chunk = storyboardSpec.source.invoke(0)
                            preview.pendingAnimation = ImageLoader.loadFrames(context, chunk, frameCallback)
                        }
                    }
                }
            }
        }

    }

    /**
     * Creates at most one job and does nothing while pendingJob is set. With a bound id and a
     * listing entry, it bumps that entry's attempts and keeps a CancelAction for it. Otherwise
     * pendingJob stays null, so a later attach or bind can try again.
     */
    fun startProgressJob() {
        if (this.pendingJob == null) {
            val id = this.videoId
            var job: CancelAction? = null
            if (id != null) {
                val listing = this.adapter.listing
                if (listing != null) {

                    val session = listing.maybeStartFetch(id)
                    if (session != null) {
                        session.attempts++
                        job = CancelAction(listing, id, session, 0)
                    }
                }
            }
            this.pendingJob = job
        }
    }
}
