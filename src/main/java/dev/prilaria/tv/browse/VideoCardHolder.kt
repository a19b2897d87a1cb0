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
        val s2_ = o as Video
        bindVideo(s2_, i)
    }

    /**
     * Gaining focus makes this holder the adapter's focusedHolder and stores the video id as the
     * listing's currentKey. Losing focus cancels the image load and resets the storyboard preview.
     */
    override fun setActive(z: Boolean): Unit {
        // watched covers stay dimmed while not focused
        val i = when {
            this.watched && !z -> 199
            else -> 255
        }
        this.cover.setImageAlpha(i)
        val k3_ = this.adapter
        if (z) {
            k3_.focusedHolder = this
            val s = this.videoId
            if (s != null) {
                val v = k3_.listing
                if (v != null) {
                    v.currentKey = s
                }
            }
        } else {
            // The identity check keeps a card that just gained focus from being cleared by the
            // previous card's blur.
            if (k3_.focusedHolder === this) {
                k3_.focusedHolder = null
            }
            val k_ = this.imageLoad
            if (k_ != null) {
                k_.cancel()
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

        val u = this.cover
        u.setImageAlpha(255)

        this.adapter.thumbnails.cancelLoad(u)

    }

    fun bindVideo(s2_: Video, i: Int) {
        var s2_1 = s2_

        val a = s2_.id
        // Preview and job state belong to one video, so they are dropped only when the id changes;
        // rebinding the same video keeps an in-flight storyboard and job.
        if (this.videoId != a) {
            this.imageLoad?.cancel()
            this.imageLoad = null
            this.storyboard = null
            this.previewActive = false
            this.storyboardPreview.reset()

            this.pendingJob?.cancel()
            this.pendingJob = null
            this.videoId = a
        }
        val a1 = this.itemView
        // The attach listener fires only on attach, so a card bound while already attached starts
        // its job here; startProgressJob does nothing while a job exists.
        if (a1.isAttachedToWindow()) {
            startProgressJob()
        }
        val k3_ = this.adapter

        // The feed's itag is applied first and the listing override second, so the listing wins on
        // any field both set.
        val u = k3_.feed
        if (u != null) {
            s2_1 = u.withItag(s2_)
        }

        val v = k3_.listing
        if (v != null) {
            s2_1 = v.applyOverride(s2_1)
        }

        val b = s2_1.title

        val context = a1.context

        val g = s2_1.progressSec
        val t = this.title
        BrowseDialogs.setTextIfChanged(t, b)

        // The last flag is true only at position 0, when the adapter needs a refresh and the video
        // is finished.
        BrowseDialogs.bindVideoMeta(
            this.meta,
            this.watchBadge,
            s2_1,
            k3_.animate,
            k3_.needsRefresh && i == 0 && s2_1.isResumable
        )

        val r = k3_.thumbnails
        val s2 = this.cover
        r.bindVideoCover(s2_1, s2, false)

        // Taken from the merged item, so the alpha matches what is shown; focus picks 199 or 255
        // as in setActive.
        this.watched = s2_1.isNearEnd(g)
        val i1 = if (this.watched && !a1.isFocused()) 199 else 255
        (this@VideoCardHolder).cover.setImageAlpha(i1)

        val b1 = s2_1.durationSec
        // A missing duration counts as 0, which hides the length label and the progress line.
        val i2 = b1 ?: 0

        // r3 marks a resumable video with a known duration: the progress line shows and the length
        // label is raised.
        val r3 = s2_1.isResumable && i2 > 0

        // 0 is View.VISIBLE and 8 is View.GONE. The live badge shows only for an unknown duration,
        // the length label only for a known positive one.
        val i3 = if (s2_1.isDurationUnknown) 0 else 8
        val s3 = this.liveBadge
        s3.setVisibility(i3)

        val i4 = if (!s2_1.isDurationUnknown && i2 > 0) 0 else 8
        val t3 = this.length
        t3.setVisibility(i4)

        if (i2 > 0) {
            // Resumable videos show position over length through card_progress; others show the
            // plain length.
            val string: String = if (s2_1.isResumable) {
                val l = BrowseDialogs.formatDuration(g)
                val l3 = BrowseDialogs.formatDuration(i2)

                context.getString(R.string.card_progress, l, l3)
            } else {
                // [h:]mm:ss
                val max = Math.max(i2, 0)
                // For example, 3725 gives 1, 2 and 5 and "1:02:05", while 125 gives "02:05" with
                // no hour part.
                val i7_ = max / 3600
                val i5 = max % 3600 / 60
                val i3 = max % 60

                val sb = StringBuilder()
                if (i7_ > 0) {
                    sb.append(i7_)
                    sb.append(':')
                }
                if (i5 < 10) {
                    sb.append('0')
                }
                sb.append(i5)
                sb.append(':')
                if (i3 < 10) {
                    sb.append('0')
                }
                sb.append(i3)

                val x = sb.toString()

                x
            }

            BrowseDialogs.setTextIfChanged(this.length, string)
        }

        val displayMetrics = context.getResources().getDisplayMetrics()
        val f1 = displayMetrics.density

        val layoutParams = this.length.getLayoutParams()
        val marginLayoutParams = layoutParams as? ViewGroup.MarginLayoutParams
        if (marginLayoutParams != null) {
            // The margin is 11 dp when the progress line shows beneath, else 8 dp, scaled by
            // density. Layout params are set again only when the margin changes.
            val i5 = ((if (r3) 11 else 8) * f1).toInt()
            if (marginLayoutParams.bottomMargin != i5) {
                marginLayoutParams.bottomMargin = i5
                this.length.setLayoutParams(marginLayoutParams)
            }

        }
        val layoutParams3 = this.liveBadge.getLayoutParams()
        val marginLayoutParams4 = layoutParams3 as? ViewGroup.MarginLayoutParams
        if (marginLayoutParams4 != null) {
            val i8 = (8 * f1).toInt()
            if (marginLayoutParams4.bottomMargin != i8) {
                marginLayoutParams4.bottomMargin = i8
                this.liveBadge.setLayoutParams(marginLayoutParams4)
            }
        }

        val i6 = if (r3) 0 else 8
        val progressView = this.progress
        progressView.setVisibility(i6)

        // For example, 30 s into a 120 s video gives 0.25; with no duration the fraction is 0.
        val f2 = if (i2 > 0) g.toFloat() / i2 else 0f
        progressView.fraction = f2


        a1.setContentDescription(b)
        TooltipCompat.setTooltipText(a1, if (s2_1.isNearEnd(g)) context.getString(R.string.badge_watched) else null)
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
            val a = this.itemView
            if (a.isFocused() && a.isShown() && a.hasWindowFocus()) {
                this.previewActive = true
                val z1_ = this.storyboard
                if (z1_ != null) {

                    val preview = this.storyboardPreview

                    if (preview.spec !== z1_) {
                        preview.reset()
                        if (z1_.maxWindow >= 2) {
                            preview.spec = z1_
                            val a1 = ImageLoader.mainHandler
                            val context = preview.getContext()
                            val rb = BranchLambda(5, preview, z1_)
                            val chunk = z1_.source.invoke(0)
                            preview.pendingAnimation = ImageLoader.loadFrames(context, chunk, rb)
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
            val s = this.videoId
            var h_: CancelAction? = null
            if (s != null) {
                val v = this.adapter.listing
                if (v != null) {

                    val i_ = v.maybeStartFetch(s)
                    if (i_ != null) {
                        i_.attempts++
                        h_ = CancelAction(v, s, i_, 0)
                    }
                }
            }
            this.pendingJob = h_
        }
    }
}
