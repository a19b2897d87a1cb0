// Names that ActionLambda (case 8, queue edits) uses for PlaybackQueue and QueueMarks members.
package dev.prilaria.tv.player

import dev.prilaria.tv.content.Video

typealias PlayerChapterState = QueueMarks

fun PlaybackQueue.getAllItems(): List<Video> = allItems()

/**
 * The merged order as a list that edits write into: items (the queue's full list) becomes the
 * merged order, and baseSize grows by the feed items loaded since the last merge.
 */
fun QueueMarks.editableOrder(items: List<Video>): MutableList<Video> {
    val merged = ordered
    if (merged is ArrayList<Video> && merged.size == items.size) return merged
    baseSize = if (merged == null) items.size else baseSize + items.size - merged.size
    return ArrayList(items).also { ordered = it }
}

/** The queued-video states, from which a removed video's entry is dropped. */
val QueueMarks.cache: MutableMap<String, Boolean> get() = states

private val removedSets = java.util.WeakHashMap<QueueMarks, Set<String>>()

/** Ids removed from the queue, created on first removal. */
var QueueMarks.removedIds: Set<String>?
    get() = removedSets[this]
    set(value) { removedSets[this] = value }

/** The selections, whose controller is the one the queue edits refresh (ActionLambda case 8). */
val PlayerMenuController.host: PlayerSelections get() = selections

/** Resumes playback after a seek from the ended state (ActionDispatcher case 27). */
fun PlaybackController.onResume() = setPlaying(true)

/** The menus told of a rating change (ActionLambda's last branch). */
val MenuBuilder.listener get() = actions
