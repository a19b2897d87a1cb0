/*
 * Tracks per-video fetch entries and resolved title overrides. maybeStartFetch rejects an id when
 * disabled, resolved, blocked or fetched less than 60s ago, and otherwise reuses its entry or adds
 * a new one, evicting first at 48. After adding, it calls drain, which passes a DispatchTask2 to
 * runner unless one is already scheduled or two fetches are pending. lookup and applyOverride read
 * resolvedEntries only while enabled, and removeForKey drops entries whose lazy holder key
 * matches. listeners hear the id of each override that arrives.
 */
package dev.prilaria.tv.content

import app.dispatch.DispatchTask2
import app.lifecycle.backpress.ComponentFactory
import app.mapping.ResultMapper
import dev.prilaria.tv.browse.TypedLruCache

class SessionCache(
    val enabled: () -> Any?,
    val runner: (() -> Unit) -> Any?,
    val clock: () -> Any?,
    val reducer: (Set<String>, (Any?) -> Unit) -> Any?,
    val scheduler: (Any?) -> Any? = ResultMapper(16),
) {
    /** Entries in insertion order, capped at 48 by [maybeStartFetch]. */
    val entries = LinkedHashMap<String, SessionState>()

    /** Resolved overrides by video id. */
    val resolvedEntries = TypedLruCache<String, Any?>(this, 2)

    /** Told the id of each video whose override arrives (MainActivity's branding listener). */
    val listeners = LinkedHashSet<(String) -> Any?>()

    /** Video ids that are never fetched. */
    val blocked = HashSet<String>()

    /** Video id -> clock time of its last fetch; no new fetch starts within 60s of it. */
    val lastFetched = TypedLruCache<String, Any?>(this, 1)

    /** Id whose entry is never evicted while another candidate exists. */
    var currentKey: String? = null

    val order = LinkedHashSet<String>()

    /** In-flight fetches; [drain] schedules nothing while two are pending. */
    val pending = HashSet<String>()

    /** Set while a drain is scheduled. */
    var scheduled = false

    fun maybeStartFetch(id: String): SessionState? {
        if (enabled() != true || id in resolvedEntries || id in blocked) return null
        val fetchedAt = lastFetched[id] as Long?
        if (fetchedAt != null && clock() as Long - fetchedAt < 60_000L) return null
        // An existing entry is returned as is, without calling drain again.
        entries[id]?.let { return it }
        if (entries.size >= 48) {
            // Evict the oldest idle entry other than the current one, else the oldest of all.
            val victim = entries.keys.firstOrNull { it != currentKey && entries[it]?.inFlight != true }
                ?: entries.keys.first()
            entries.remove(victim)
        }
        val state = SessionState(this, id)
        entries[id] = state
        drain()
        return state
    }

    /** The player's name for [applyOverride]. */
    fun resolve(video: Video): Video = applyOverride(video)

    fun applyOverride(video: Video): Video {
        val title = lookup(video.id)?.title
        if (title != null && title != video.title) {
            // Only the title is copied, so a differing subtitle leaves the video unchanged.
            return video.copy(title = title)
        }
        return video
    }

    fun lookup(id: String): TitleOverride? {
        if (enabled() != true) return null
        val hit = (resolvedEntries[id] as Branding?)?.let { TitleOverride(it.title, null) } ?: return null
        if (hit.title == null && hit.subtitle == null) return null
        return hit
    }

    /** The DeArrow branding fetched for [id], while enabled. */
    /** The pending fetch entry of [id], if one is kept. */
    fun entry(id: String): SessionState? = entries[id]

    fun findResolved(id: String): Branding? = if (enabled() == true) resolvedEntries[id] as? Branding else null

    fun drain() {
        // At most one dispatch is queued at a time, and none while two fetches are pending.
        if (!scheduled && entries.isNotEmpty() && pending.size < 2) {
            scheduled = true
            runner(DispatchTask2(17, this))
        }
    }

    /** Removes the entries grouped under [key] and returns their ids that still need a fetch. */
    fun removeForKey(key: String): LinkedHashSet<String> {
        val ids = LinkedHashSet<String>()
        val iterator = entries.entries.iterator()
        while (iterator.hasNext()) {
            val (id, state) = iterator.next()
            // Reading holder.value runs SwitchTask the first time each scanned entry is read.
            if (state.holder.value as String? == key) {
                iterator.remove()
                // Resolved or blocked ids are removed but not returned.
                if (id !in resolvedEntries && id !in blocked) {
                    ids.add(id)
                }
            }
        }
        return ids
    }

    companion object {
        /** Override without fields; [lookup] treats it as absent. */
        @JvmField
        val EMPTY = TitleOverride(null, null)

        /** The branding stored for a requested id the answer did not name (no title, no cover). */
        @JvmField
        val EMPTY_ENTRY = Branding(null, null)

        init {
            SessionCache(ComponentFactory(10), ResultMapper(17), ComponentFactory(11), FoldFunction(0))
        }
    }
}
