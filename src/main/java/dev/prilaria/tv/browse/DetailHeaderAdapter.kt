/*
 * Binds the single header cell of a video detail page from VideoDetailPage state. uiState chooses
 * between the loading, failed and loaded views, details fills likes, description and chapters, and
 * resolveVideo supplies progress and duration. k sets every view on each bind, so it can run again
 * for the same holder without leaving stale state. The breathing animator is the only resource
 * kept between binds; it is cancelled in q, in r and before each rebind.
 */
package dev.prilaria.tv.browse

import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import dev.prilaria.tv.R
import dev.prilaria.tv.content.ContentPair
import dev.prilaria.tv.content.CountFormatter
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.player.AnimatorUpdateHandler
import dev.prilaria.tv.ui.LayerTypeResetListener
import dev.prilaria.tv.ui.UiHelper
import dev.prilaria.tv.ui.ViewAnimations
import app.mapping.ResultMapper

/**
 * 详情页头部(单格)适配器。
 */
public class DetailHeaderAdapter(
    public val viewModel: VideoDetailPage,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /** 当前已绑定的头部。 */
    public var boundHolder: VideoDetailHolder? = null

    /** The bound header, as the page names it. */
    /** Redraws the header at [position] with a state payload of VideoDetailPage. */
    fun setState(position: Int, payload: Any) = notifyItemChanged(position, payload)

    public var bound: VideoDetailHolder?
        get() = boundHolder
        set(value) { boundHolder = value }

    init {
        setHasStableIds(true)
    }

    /** 单格。 */
    override fun getItemCount(): Int = 1

    override fun getItemId(position: Int): Long = 0L

    override fun onCreateViewHolder(
        group: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder =
        VideoDetailHolder(
            viewModel,
            LayoutInflater.from(group.context).inflate(R.layout.item_detail_header, group, false),
        )

    /** 停呼吸动画。 */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        val head = holder as VideoDetailHolder
        (head.glowAnimator)?.cancel()
        head.glowAnimator = null
    }

    override fun onBindViewHolder(
        viewHolder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        val head = viewHolder as VideoDetailHolder
        // Remembered as the header currently bound; onViewRecycled clears it for this holder.
        boundHolder = head
        val page = head.comments
        val commentsLabel = head.chaptersText
        val commentsIcon = head.description
        val description = head.descriptionLoading
        val commentSection = head.descriptionFailed
        val chapterList = head.progress
        val descriptionText = head.length
        val seriesToggle = head.actionPlay
        val seriesDescription = head.actionRestart
        val chapters = head.chapters
        val nonseries = head.actionDislike
        val series = head.actionLike
        val downloadToggle = head.actionSubscribe
        val ctx = head.itemView.context
        val frame = head.page
        val uiState = frame.uiState
        val layoutView = frame.repository.deArrowService
        val currentTime = frame.ratingsObserver
        val content = uiState as? LinkedContent
        val details = content?.details
        val end = frame.resolveVideo()
        val linked = end.progressSec
        head.actionPlayLabel
            .setText(if (end.isResumable) R.string.detail_resume else R.string.detail_play)
        // Focus moves to play before restart is hidden, so it is never left on a GONE view.
        if (!end.isResumable && seriesDescription.isFocused) seriesToggle.requestFocus()
        seriesDescription.visibility =
            if (end.isResumable) android.view.View.VISIBLE else android.view.View.GONE
        head.title.text = layoutView.applyOverride(end).title
        // The backdrop is bound here only when there is no trailer and the cached entry for this
        // video id has a cover time.
        if (!frame.hasTrailer && layoutView.findResolved(frame.video.id)?.coverAtSec != null) {
            frame.bindBackdrop()
        }
        // Null parts are dropped before joining. For example, with details null the line holds at
        // most the channel and the published date.
        head.meta.text =
            listOfNotNull(
                end.channel,
                details?.views,
                details?.likes?.let {
                    val likes = it.toLong()
                    // 万以下千分位,否则以万/亿为单位
                    ctx.getString(
                        R.string.detail_likes,
                        if (likes < 10000L) {
                            String.format("%,d", likes)
                        } else if (likes < 100000000L) {
                            CountFormatter.formatScaled(likes, 10000L) + " \u4e07"
                        } else {
                            CountFormatter.formatScaled(likes, 100000000L) + " \u4ebf"
                        },
                    )
                },
                end.published,
            ).joinToString(" · ")
        // Without details the like and dislike buttons are put in placeholder state, so focus
        // moves to play first.
        if (details == null && (nonseries.isFocused || series.isFocused)) seriesToggle.requestFocus()
        nonseries.visibility = android.view.View.VISIBLE
        series.visibility = android.view.View.VISIBLE
        UiHelper.setPlaceholderState(series, details == null)
        UiHelper.setPlaceholderState(nonseries, details == null)
        // The cast throws if timeline is not a ContentPair. LIKE and DISLIKE each select the
        // filled icon and the undo caption for their own button. Any other value shows both
        // buttons outlined.
        val namePlaylist = currentTime.timeline as ContentPair
        series.setImageResource(if (namePlaylist == ContentPair.LIKE) R.drawable.ic_like_on else R.drawable.ic_like)
        frame.iconCaption.setDescription(
            series,
            ctx.getString(if (namePlaylist == ContentPair.LIKE) R.string.detail_unlike else R.string.detail_like),
        )
        nonseries.setImageResource(
            if (namePlaylist == ContentPair.DISLIKE) R.drawable.ic_dislike_on else R.drawable.ic_dislike,
        )
        frame.iconCaption.setDescription(
            nonseries,
            ctx.getString(if (namePlaylist == ContentPair.DISLIKE) R.string.detail_undislike else R.string.detail_dislike),
        )
        val licenseToggle = frame.descriptionFetcher
        val unsubscribeLabel = licenseToggle?.stableState
        if (unsubscribeLabel == null && downloadToggle.isFocused) head.actionChannel.requestFocus()
        // The button is hidden only when details are loaded and there is no fetcher. While details
        // are missing it stays visible as a placeholder.
        downloadToggle.visibility =
            if (licenseToggle == null && details != null) {
                android.view.View.GONE
            } else {
                android.view.View.VISIBLE
            }
        // Dimmed to 0.6 while the fetcher has a stable state and its current state is LOADING or
        // UPDATING; otherwise fully opaque.
        downloadToggle.alpha =
            if (unsubscribeLabel != null && licenseToggle != null) {
                when (licenseToggle.state) {
                    DataEvent.LOADING, DataEvent.UPDATING -> 0.6f
                    else -> 1f
                }
            } else {
                1f
            }
        UiHelper.setPlaceholderState(downloadToggle, unsubscribeLabel == null)
        if (unsubscribeLabel != null) {
            downloadToggle.setImageResource(
                if (unsubscribeLabel ==
                    DataEvent.SUBSCRIBED
                ) {
                    R.drawable.ic_subscribe_on
                } else {
                    R.drawable.ic_subscribe
                },
            )
            frame.iconCaption.setDescription(
                downloadToggle,
                ctx.getString(unsubscribeLabel.ordinal.let {
                    when (it) {
                        2 -> R.string.channel_unsubscribe
                        4 -> R.string.channel_subscription_retry
                        else -> R.string.channel_subscribe
                    }
                }),
                )
        }
        // A null duration counts as 0, which hides both the length text and the progress bar.
        val durationSec = end.durationSec ?: 0
        head.live.visibility =
            if (end.isDurationUnknown) android.view.View.VISIBLE else android.view.View.GONE
        descriptionText.visibility =
            if (end.isDurationUnknown ||
                durationSec <= 0
            ) {
                android.view.View.GONE
            } else {
                android.view.View.VISIBLE
            }
        if (durationSec > 0) {
            val view =
                if (end.isResumable) {
                    ctx.getString(
                        R.string.card_progress,
                        OverlayPresenter.formatDuration(linked),
                        OverlayPresenter.formatDuration(durationSec),
                    )
                } else {
                    val text2 = durationSec.coerceAtLeast(0)
                    // Worked example: 3725 s splits into 1, 2 and 5 and prints as 1:02:05. 65 s
                    // prints as 01:05, because minutes are padded to two digits even without an
                    // hour part.
                    val endIndex = text2 / 3600
                    val declaredInitial = (text2 % 3600) / 60
                    val yearOffset = text2 % 60
                    val bookmark = StringBuilder()
                    if (endIndex > 0) bookmark.append(endIndex).append(':')
                    bookmark.append(
                        if (declaredInitial < 10) {
                            "0"
                        } else {
                            ""
                        } +
                            "$declaredInitial:" +
                            (if (yearOffset < 10) "0" else "") +
                            yearOffset,
                    )
                    bookmark.toString()
                }
            descriptionText.text = view
        }
        chapterList.visibility =
            if (end.isResumable && durationSec > 0) {
                android.view.View.VISIBLE
            } else {
                android.view.View.GONE
            }
        // The guard avoids dividing by zero. For example, 30 s watched of 120 s gives 0.25.
        chapterList.fraction = if (durationSec > 0) linked.toFloat() / durationSec else 0f
        // When uiState is an EmptySource, the descriptionLoading view is shown and pulsed.
        val isImmersive = uiState is EmptySource
        description.visibility =
            if (isImmersive) android.view.View.VISIBLE else android.view.View.GONE
        // Cancelling first stops repeated binds from stacking infinite animators on the same view.
        head.glowAnimator?.cancel()
        head.glowAnimator =
            if (isImmersive) {
                // Runs from 1 to 0.55 and back every 900 ms, forever. The view's current layer
                // type is read as the listener's argument before the hardware layer is set, so the
                // listener receives the original type.
                ValueAnimator.ofFloat(1f, 0.55f)
                    .apply {
                        duration = 900
                        repeatMode = ValueAnimator.REVERSE
                        repeatCount = ValueAnimator.INFINITE
                        interpolator = ViewAnimations.INTERPOLATOR
                        addUpdateListener(AnimatorUpdateHandler(3, description))
                        addListener(LayerTypeResetListener(description, description.layerType))
                        description.setLayerType(android.view.View.LAYER_TYPE_HARDWARE, null)
                        start()
                    }
            } else {
                null
            }
        commentSection.visibility =
            if (uiState is SourceHolder) android.view.View.VISIBLE else android.view.View.GONE
        // A NETWORK source gets its own failure text; any other source gets the generic one.
        if (uiState is SourceHolder) {
            head.descriptionFailedText
                .setText(
                    if ((uiState as SourceHolder).source == ErrorKind.NETWORK) {
                        R.string.detail_failed_network
                    } else {
                        R.string.detail_failed
                    },
                )
        }
        // The text is set even when it is blank and hidden, which clears the previous video's
        // description.
        val description2 = details?.description ?: ""
        commentsIcon.visibility =
            if (!description2.isBlank()) android.view.View.VISIBLE else android.view.View.GONE
        head.descriptionText.text = description2
        head.relatedTitle.visibility =
            if (frame.footerShown) android.view.View.VISIBLE else android.view.View.GONE
        val connection = details?.chapters ?: emptyList()
        // Chapters are suppressed for videos whose duration is unknown.
        val finishActivityFlag = if (end.isDurationUnknown) emptyList() else connection
        val configUrl = finishActivityFlag.size
        chapters.visibility =
            if (finishActivityFlag.isNotEmpty()) {
                android.view.View.VISIBLE
            } else {
                android.view.View.GONE
            }
        commentsLabel.text =
            if (finishActivityFlag.isNotEmpty()) {
                ctx.getString(
                    R.string.detail_chapters,
                    configUrl,
                    finishActivityFlag.joinToString(" · ") { ResultMapper<Any?>(15)(it) as CharSequence },
                )
            } else {
                null
            }
        // Mirrors the label, so it is null when there are no chapters.
        chapters.contentDescription = commentsLabel.text
        // head.comments is shown only while menuOverlay is set.
        page.visibility = if (frame.menuOverlay != null) android.view.View.VISIBLE else android.view.View.GONE
        // glowing latches per holder, so the fade-ins play only on the first bind that has details
        // and not on later rebinds.
        if (details != null && !head.glowing) {
            head.glowing = true
            ViewAnimations.fadeIn(commentsIcon)
            if (finishActivityFlag.isNotEmpty()) ViewAnimations.fadeIn(chapters)
            if (frame.menuOverlay != null) {
                ViewAnimations.fadeIn(page)
            }
        }
    }

    /** 停呼吸动画,并释放已绑头部的引用。 */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        val head = holder as VideoDetailHolder
        head.glowAnimator?.cancel()
        head.glowAnimator = null
        // The identity check keeps the release of a different holder from clearing the current
        // reference.
        if (boundHolder === head) boundHolder = null
    }
}
