/*
 * Bundles unrelated helpers over one set of untyped fields: owner checks with a cache of browse
 * cursors, tint list selection for AppCompat drawable ids, and per-period timeline bookkeeping.
 * Owner checks read the revision supplier before and after the id supplier and accept only
 * matching reads. updateTimelines feeds each tracked period id through addTimeline and replaces
 * lookup with the result, which the next call falls back on.
 */
package dev.prilaria.tv.content.youtube

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.media.MediaCrypto
import android.media.MediaFormat
import android.view.Surface
import dev.prilaria.tv.DispatchSupplier
import dev.prilaria.tv.R
import dev.prilaria.tv.browse.TypedLruCache
import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.ErrorKind
import java.util.UUID
import androidx.appcompat.widget.AppCompatDrawableManager
import androidx.appcompat.widget.DrawableUtils
import androidx.appcompat.widget.ResourceManagerInternal
import androidx.appcompat.widget.ThemeUtils
import androidx.core.graphics.ColorUtils
import androidx.media3.common.Format
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId
import app.dispatch.ComponentHolder
import app.mediacodec.CodecDescriptor
import com.google.common.collect.ImmutableList
import com.google.common.collect.ImmutableMap

/**
 * The fields hold different values depending on the constructor used;
 * each method reads them the way its constructor filled them.
 */
class TintHelper {
    @JvmField
    val source: Any?

    @JvmField
    var entries: Any? = null

    @JvmField
    var lookup: Any? = null

    @JvmField
    var current: Any? = null

    @JvmField
    var extra: Any? = null

    @JvmField
    var store: Any? = null

    // Codec layout under the names the codec factory reads: codec info, format, surface, crypto and
    // the media session.
    val host: Any? get() = source
    val stateIds: Any? get() = entries
    val anchor: Any? get() = current
    val tintIds: Any? get() = extra
    val cache: Any? get() = store

    /**
     * Owner layout: lookup supplies the id, current the revision and store the BranchCursor cache;
     * the owner and cursor methods cast these fields and throw ClassCastException on other
     * layouts.
     */
    constructor(source: ComponentHolder, session: Any?, ownerId: DispatchSupplier, revision: DispatchSupplier) {
        this.source = source
        entries = session
        lookup = ownerId
        current = revision
        extra = lazy(app.lifecycle.backpress.ComponentFactory(24))
        store = TypedLruCache<String, BranchCursor>(32, 0.75f, true, 6)
    }

    /**
     * Tint layout: every field is a drawable id table; getTintList scans entries, extra and store
     * after its fixed cases.
     */
    constructor() {
        source = intArrayOf(
            R.drawable.abc_textfield_search_default_mtrl_alpha,
            R.drawable.abc_textfield_default_mtrl_alpha,
            R.drawable.abc_ab_share_pack_mtrl_alpha,
        )
        entries = intArrayOf(
            R.drawable.abc_ic_commit_search_api_mtrl_alpha,
            R.drawable.abc_seekbar_tick_mark_material,
            R.drawable.abc_ic_menu_share_mtrl_alpha,
            R.drawable.abc_ic_menu_copy_mtrl_am_alpha,
            R.drawable.abc_ic_menu_cut_mtrl_alpha,
            R.drawable.abc_ic_menu_selectall_mtrl_alpha,
            R.drawable.abc_ic_menu_paste_mtrl_am_alpha,
        )
        lookup = intArrayOf(
            R.drawable.abc_textfield_activated_mtrl_alpha,
            R.drawable.abc_textfield_search_activated_mtrl_alpha,
            R.drawable.abc_cab_background_top_mtrl_alpha,
            R.drawable.abc_text_cursor_material,
            R.drawable.abc_text_select_handle_left_mtrl,
            R.drawable.abc_text_select_handle_middle_mtrl,
            R.drawable.abc_text_select_handle_right_mtrl,
            R.drawable.abc_text_select_handle_left_mtrl,
            R.drawable.abc_text_select_handle_middle_mtrl,
            R.drawable.abc_text_select_handle_right_mtrl,
        )
        current = intArrayOf(
            R.drawable.abc_popup_background_mtrl_mult,
            R.drawable.abc_cab_background_internal_bg,
            R.drawable.abc_menu_hardkey_panel_mtrl_mult,
        )
        extra = intArrayOf(
            R.drawable.abc_tab_indicator_material,
            R.drawable.abc_textfield_search_material,
        )
        store = intArrayOf(
            R.drawable.abc_btn_check_material,
            R.drawable.abc_btn_radio_material,
            R.drawable.abc_btn_check_material_anim,
            R.drawable.abc_btn_radio_material_anim,
        )
    }

    /**
     * Codec layout: the arguments fill source through store in declaration order; the last three
     * may be null.
     */
    constructor(
        info: CodecDescriptor,
        mediaFormat: MediaFormat,
        format: Format,
        surface: Surface?,
        crypto: MediaCrypto?,
        controller: ComponentHolder?,
    ) {
        source = info
        entries = mediaFormat
        lookup = format
        current = surface
        extra = crypto
        store = controller
    }

    /**
     * Period layout: current, extra and store stay null until assigned, and addTimeline ignores
     * null ids, so updateTimelines adds nothing for them.
     */
    constructor(period: Timeline.Period) {
        source = period
        entries = ImmutableList.of<MediaPeriodId>()
        lookup = ImmutableMap.of<MediaPeriodId, Timeline>()
    }

    /**
     * The new timeline wins when it knows the id's key; otherwise the timeline the previous build
     * kept for that id is reused; with neither, or with a null id, nothing is added. Example:
     * the timeline has no index for the id's period and lookup holds T for the id, so T is put.
     */
    fun addTimeline(builder: ImmutableMap.Builder<MediaPeriodId, Timeline>, periodId: MediaPeriodId?, timeline: Timeline) {
        if (periodId != null) {
            if (timeline.getIndexOfPeriod(periodId.periodUid) != -1) {
                builder.put(periodId, timeline)
                return
            }
            @Suppress("UNCHECKED_CAST")
            val stored = (lookup as ImmutableMap<MediaPeriodId, Timeline>).get(periodId)
            if (stored != null) {
                builder.put(periodId, stored)
            }
        }
    }

    /**
     * Returns null when the id needs no tint; ids past the fixed cases need the tint layout's
     * tables.
     */
    fun getTintList(context: Context, drawableId: Int): ColorStateList? {
        return when (drawableId) {
            R.drawable.abc_edit_text_material ->
                context.getColorStateList(R.color.abc_tint_edittext)

            R.drawable.abc_switch_track_mtrl_alpha ->
                context.getColorStateList(R.color.abc_tint_switch_track)

            R.drawable.abc_switch_thumb_material -> {
                // ColorStateList returns the color of the first matching state, so entry order
                // decides which color wins.
                val states = arrayOfNulls<IntArray>(3)
                val colors = IntArray(3)
                val themeColor = ThemeUtils.getThemeAttrColorStateList(context, R.attr.colorSwitchThumbNormal)
                // A stateful theme list gives the first color for that state and the last from its
                // default; otherwise both come from the plain attribute.
                if (themeColor != null && themeColor.isStateful) {
                    states[0] = DISABLED_STATE_SET
                    colors[0] = themeColor.getColorForState(states[0]!!, 0)
                    states[1] = CHECKED_STATE_SET
                    colors[1] = ThemeUtils.getThemeAttrColor(context, R.attr.colorControlActivated)
                    states[2] = EMPTY_STATE_SET
                    colors[2] = themeColor.defaultColor
                } else {
                    states[0] = DISABLED_STATE_SET
                    colors[0] = ThemeUtils.getDisabledThemeAttrColor(context, R.attr.colorSwitchThumbNormal)
                    states[1] = CHECKED_STATE_SET
                    colors[1] = ThemeUtils.getThemeAttrColor(context, R.attr.colorControlActivated)
                    states[2] = EMPTY_STATE_SET
                    colors[2] = ThemeUtils.getThemeAttrColor(context, R.attr.colorSwitchThumbNormal)
                }
                @Suppress("UNCHECKED_CAST")
                ColorStateList(states as Array<IntArray>, colors)
            }

            R.drawable.abc_btn_default_mtrl_shape ->
                createTintList(context, ThemeUtils.getThemeAttrColor(context, R.attr.colorButtonNormal))

            // A transparent base makes the last state's color transparent.
            R.drawable.abc_btn_borderless_material ->
                createTintList(context, Color.TRANSPARENT)

            R.drawable.abc_btn_colored_material ->
                createTintList(context, ThemeUtils.getThemeAttrColor(context, R.attr.colorAccent))

            R.drawable.abc_spinner_mtrl_am_alpha,
            R.drawable.abc_spinner_textfield_background_material ->
                context.getColorStateList(R.color.abc_tint_spinner)

            else -> when {
                containsId(drawableId, entries as IntArray) ->
                    ThemeUtils.getThemeAttrColorStateList(context, R.attr.colorControlNormal)

                containsId(drawableId, extra as IntArray) ->
                    context.getColorStateList(R.color.abc_tint_default)

                containsId(drawableId, store as IntArray) ->
                    context.getColorStateList(R.color.abc_tint_btn_checkable)

                drawableId == R.drawable.abc_seekbar_thumb_material ->
                    context.getColorStateList(R.color.abc_tint_seek_thumb)

                else -> null
            }
        }
    }

    // The owner layout under the names the repository's loads read it by: the shared loader, the
    // channel mapper, and the owner checks.
    val loader: ComponentHolder get() = source as ComponentHolder
    val runner: ComponentHolder get() = loader
    val mapper: ChannelMapper get() = entries as ChannelMapper
    fun currentViewer(): VideoOwner? = currentOwner()
    fun newToken(): VideoOwner? = currentOwner()
    fun isCurrent(owner: VideoOwner): Boolean = isCurrentOwner(owner)
    fun isEnabledFor(owner: VideoOwner): Boolean = isCurrentOwner(owner)

    // The watch-next layout names: the stored branches, the watch-next service holder and the
    // mapper the pages map items with.
    @Suppress("UNCHECKED_CAST")
    val branchCache: TypedLruCache<String, BranchCursor> get() = store as TypedLruCache<String, BranchCursor>
    @Suppress("UNCHECKED_CAST")
    val watchNextHolder: Lazy<WatchNextHolder> get() = extra as Lazy<WatchNextHolder>
    val videoMapper: ChannelMapper get() = mapper
    fun storeBranches(requestKey: String, snapshot: VideoOwner, branches: List<BranchState>): String? =
        storeCursor(requestKey, snapshot, branches)

    /** Returns the owner only if the revision did not change while the id was read. */
    fun currentOwner(): VideoOwner? {
        // Example: reads 7, "a", 7 give VideoOwner(7, "a"); a second read of 8 or null gives null.
        // A null id still yields an owner.
        val revisionSupplier = current as DispatchSupplier
        val revision = revisionSupplier.get() as Long?
        if (revision != null) {
            val id = (lookup as DispatchSupplier).get() as String?
            val revisionAgain = revisionSupplier.get() as Long?
            if (revisionAgain != null && revisionAgain == revision) {
                return VideoOwner(revision, id)
            }
        }
        return null
    }

    /**
     * Both revision reads must equal owner.revision and the id must equal owner.id, with null
     * matching only null. Example: owner (7, "a") with reads 7, "a", 8 gives false.
     */
    fun isCurrentOwner(owner: VideoOwner): Boolean {
        val revisionSupplier = current as DispatchSupplier
        val revision = revisionSupplier.get() as Long?
        val expected = owner.revision
        if (revision != null && revision == expected && (lookup as DispatchSupplier).get() == owner.id) {
            val revisionAgain = revisionSupplier.get() as Long?
            if (revisionAgain != null && revisionAgain == expected) {
                return true
            }
        }
        return false
    }

    /**
     * Files the cursor under a fresh random UUID string and returns that key; an empty branch list
     * stores nothing and returns null. Puts hold the cache's monitor.
     */
    fun storeCursor(videoId: String, owner: VideoOwner, branches: List<BranchState>): String? {
        if (branches.isEmpty()) {
            return null
        }
        val key = UUID.randomUUID().toString()
        @Suppress("UNCHECKED_CAST")
        val cache = store as TypedLruCache<String, BranchCursor>
        synchronized(cache) {
            cache.put(key, BranchCursor(videoId, owner, branches))
        }
        return key
    }

    /**
     * Tracked ids are the queued ids plus current, or, with an empty queue, extra, store and
     * current.
     */
    fun updateTimelines(timeline: Timeline) {
        val builder = ImmutableMap.builderWithExpectedSize<MediaPeriodId, Timeline>(4)
        @Suppress("UNCHECKED_CAST")
        val queue = entries as ImmutableList<MediaPeriodId?>
        if (queue.isEmpty()) {
            addTimeline(builder, extra as MediaPeriodId?, timeline)
            // The inequality checks pass each id once. Example: extra A, store A, current B adds
            // A, then B.
            if (store as MediaPeriodId? != extra as MediaPeriodId?) {
                addTimeline(builder, store as MediaPeriodId?, timeline)
            }
            if (current as MediaPeriodId? != extra as MediaPeriodId? && current as MediaPeriodId? != store as MediaPeriodId?) {
                addTimeline(builder, current as MediaPeriodId?, timeline)
            }
        } else {
            for (i in 0 until queue.size) {
                addTimeline(builder, queue[i], timeline)
            }
            if (!queue.contains(current as MediaPeriodId?)) {
                addTimeline(builder, current as MediaPeriodId?, timeline)
            }
        }
        // Replaces the previous build, so ids not added now drop out of later addTimeline
        // fallbacks.
        lookup = builder.buildOrThrow()
    }

    companion object {
        // AppCompat's ThemeUtils state sets, which it keeps package-private.
        private val DISABLED_STATE_SET = intArrayOf(-android.R.attr.state_enabled)
        private val FOCUSED_STATE_SET = intArrayOf(android.R.attr.state_focused)
        private val PRESSED_STATE_SET = intArrayOf(android.R.attr.state_pressed)
        private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)
        private val EMPTY_STATE_SET = IntArray(0)

        @JvmStatic
        fun containsId(id: Int, ids: IntArray): Boolean {
            return ids.any { it == id }
        }

        @JvmStatic
        fun createTintList(context: Context, baseColor: Int): ColorStateList {
            val states = arrayOf(
                DISABLED_STATE_SET,
                PRESSED_STATE_SET,
                FOCUSED_STATE_SET,
                EMPTY_STATE_SET,
            )
            val colors = IntArray(4)
            val colorControlHighlight = ThemeUtils.getThemeAttrColor(context, R.attr.colorControlHighlight)
            colors[0] = ThemeUtils.getDisabledThemeAttrColor(context, R.attr.colorButtonNormal)
            colors[1] = ColorUtils.compositeColors(colorControlHighlight, baseColor)
            colors[2] = ColorUtils.compositeColors(colorControlHighlight, baseColor)
            colors[3] = baseColor
            return ColorStateList(states, colors)
        }

        /** Picks the queued period id that matches the player's position, or the fallback when the queue is empty. */
        @JvmStatic
        fun findPeriodId(
            player: Player,
            queue: ImmutableList<MediaPeriodId>,
            fallback: MediaPeriodId?,
            period: Timeline.Period,
        ): MediaPeriodId? {
            // key is null and groupIndex is -1 when the timeline is empty; groupIndex is also -1
            // while an ad plays, otherwise it comes from the period at index, queried with the
            // position in microseconds minus the period's position in the window.
            val timeline = player.currentTimeline
            val index = player.currentPeriodIndex
            val key: Any? = if (timeline.isEmpty) null else timeline.getUidOfPeriod(index)
            val groupIndex = if (!player.isPlayingAd && !timeline.isEmpty) {
                timeline.getPeriod(index, period, false).getAdGroupIndexAfterPositionUs(Util.msToUs(player.currentPosition) - period.positionInWindowUs)
            } else {
                -1
            }
            // The first queued match wins; the fallback is tried only for an empty queue and must
            // pass the same test.
            for (i in 0 until queue.size) {
                val candidate = queue[i]
                if (matchesPeriod(candidate, key, player.isPlayingAd, player.currentAdGroupIndex, player.currentAdIndexInAdGroup, groupIndex)) {
                    return candidate
                }
            }
            if (queue.isEmpty() && fallback != null &&
                matchesPeriod(fallback, key, player.isPlayingAd, player.currentAdGroupIndex, player.currentAdIndexInAdGroup, groupIndex)
            ) {
                return fallback
            }
            return null
        }

        @JvmStatic
        fun matchesPeriod(
            periodId: MediaPeriodId,
            key: Any?,
            inAd: Boolean,
            groupIndex: Int,
            indexInGroup: Int,
            nextGroupIndex: Int,
        ): Boolean {
            // Keys must be equal. Since && binds tighter than ||, either inAd holds with b equal
            // to groupIndex and c to indexInGroup, or inAd is false with b equal to -1 and e to
            // nextGroupIndex. Example: inAd false, b -1, e 2, nextGroupIndex 2 gives true.
            val periodKey = periodId.periodUid
            val periodGroup = periodId.adGroupIndex
            if (!periodKey.equals(key)) {
                return false
            }
            return inAd && periodGroup == groupIndex && periodId.adIndexInAdGroup == indexInGroup ||
                !inAd && periodGroup == -1 && periodId.nextAdGroupIndex == nextGroupIndex
        }

        @JvmStatic
        fun tintDrawable(drawable: Drawable, tintColor: Int, mode: PorterDuff.Mode?) {
            var d = drawable
            if (DrawableUtils.canSafelyMutateDrawable(d)) {
                d = d.mutate()
            }
            val tintMode = mode ?: PorterDuff.Mode.SRC_IN
            val filter = synchronized(AppCompatDrawableManager::class.java) {
                ResourceManagerInternal.getPorterDuffColorFilter(tintColor, tintMode)
            }
            d.colorFilter = filter
        }

        @JvmStatic
        fun createUnavailable(): ContentException = unavailable()

        @JvmStatic
        fun unavailable(): ContentException {
            return ContentException(ErrorKind.UNAVAILABLE, null, null, 6)
        }
    }
}
