/*
 * The videos the player plays, in order, and the current one. A queue holds a single video, a
 * fixed list, or a playlist feed (PagingController) whose items grow as pages load, optionally
 * reordered by sort (reversed or shuffled, following the feed as it changes). Videos the user
 * queues are spliced in through marks (MainActivity.play); items() then gives the merged order
 * plus any feed items loaded after the merge. sync puts index back on the current video after the
 * list changes.
 */
package dev.prilaria.tv.player

import dev.prilaria.tv.content.PagingController
import dev.prilaria.tv.content.Video

class PlaybackQueue(
    val playlist: PagingController?,
    private var fixed: List<Video>?,
    var index: Int,
    val sort: ((List<Video>) -> List<Video>)?,
) {
    constructor(video: Video) : this(null, listOf(video), 0, null)
    constructor(playlist: PagingController, index: Int) : this(playlist, null, index, null)

    /** Videos the user queued, and the merged order they make with the feed. */
    val marks = QueueMarks()
    lateinit var current: Video

    /** Set when the current video played to its end. */
    var finished = false

    /** For playlists, the items as they were when playback last moved. */
    var snapshot: List<Video>? = null

    /**
     * Track choices held for the queue's items; MainActivity clears them when the account changes.
     * The player keeps its choices in SessionChoices, so nothing fills these.
     */
    val trackSelection = QueueTrackSelection()

    init {
        items().getOrNull(index)?.let { current = it }
    }

    /** MainActivity's name for marks. */
    val order: QueueMarks
        get() = marks

    /** ActionLambda's name for the playlist feed. */
    val source: PagingController?
        get() = playlist

    /** The feed's or the fixed videos, sorted when a sort is set, without queued videos. */
    @Suppress("UNCHECKED_CAST")
    fun videos(): List<Video> {
        val base = (playlist?.state?.items as List<Video>?) ?: fixed ?: emptyList()
        return sort?.invoke(base) ?: base
    }

    fun items(): List<Video> {
        val merged = marks.ordered ?: return videos()
        val base = videos()
        // Feed items loaded after the merge follow the merged list.
        return if (base.size > marks.baseSize) merged + base.drop(marks.baseSize) else merged
    }

    fun sync() {
        val items = items()
        if (::current.isInitialized) {
            val at = items.indexOfFirst { it.id == current.id }
            if (at >= 0) {
                index = at
                current = items[at]
                return
            }
        }
        if (items.isNotEmpty()) {
            index = index.coerceIn(0, items.size - 1)
            current = items[index]
        }
    }

    fun index(): Int = index

    /** Adds the related videos of a single video after it, so autoplay can go on to them; a feed queue keeps its own items. */
    fun appendRelated(related: List<Video>) {
        val base = fixed ?: return
        if (playlist != null) return
        val known = items().mapTo(HashSet()) { it.id }
        fixed = base + related.filter { known.add(it.id) }
    }

    /** OverlayClickListener's and ActionDispatcher's names for index and the current video. */
    fun getCurrentIndex(): Int = index

    val video: Video?
        get() = currentItem()

    /** PlayerCallbackAdapter's name for index. */
    val currentIndex: Int
        @JvmName("currentIndexValue") get() = index

    fun nextIndex(): Int = index + 1

    fun nextItem(): Video? = items().getOrNull(index + 1)

    /** PlaybackWatchdog's name for current; null before the queue has an item. */
    fun currentItem(): Video? = if (::current.isInitialized) current else null

    fun allItems(): List<Video> = items()

    fun getOrderedItems(): List<Video> = items()

    fun resolveCurrent() = sync()

    fun refreshIndex() = sync()

    fun refresh() = sync()

    fun ensureLoaded() = sync()

    /**
     * The items the up-next row shows, as inclusive indices into items(): the current one and up
     * to UP_NEXT_COUNT after it; empty when nothing follows the current item.
     */
    fun currentWindow(): IntRange {
        val last = items().size - 1
        return if (index >= last) IntRange.EMPTY else index..minOf(last, index + UP_NEXT_COUNT)
    }

    companion object {
        const val UP_NEXT_COUNT = 6
    }
}

/**
 * Videos queued by the user: states maps each queued id to whether it is still waiting (a played
 * one is set to false), and ordered is the list MainActivity merged them into, made from original
 * (baseSize items).
 */
class QueueMarks {
    val states = LinkedHashMap<String, Boolean>()
    var ordered: List<Video>? = null
    var original: List<Video>? = null
    var baseSize = 0

    /** MainActivity's name for states. */
    val inserted: MutableMap<String, Boolean>
        get() = states

    /** The merged order, or null before any merge. */
    val order: List<Video>?
        get() = ordered

    fun isMarked(id: String): Boolean = states[id] == true

    fun isInserted(id: String): Boolean = isMarked(id)

    /** items in the merged order when there is one. */
    fun ordered(items: List<Video>): List<Video> = ordered ?: items
}

/** PlaybackController's name for this class. */
typealias PlayQueue = PlaybackQueue

/** Per-queue track choices: audio, video and subtitle, and per-renderer overrides. */
class QueueTrackSelection {
    var preferredAudio: Any? = null
    var preferredVideo: Any? = null
    var preferredSubtitle: Any? = null
    val overrides = HashMap<Any?, Any?>()
}
