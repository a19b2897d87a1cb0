/* Names ActionLambda2 calls on content classes, forwarded to the members that do that work. */
package dev.prilaria.tv.content

/** The load whose video fetch the controller still waits for. */
var PlaybackController.pendingEntry: CacheEntry?
    get() = currentLoad
    set(value) { currentLoad = value }

/** False for a missing connection; else whether it is still the current one. */
fun PlaybackController.matches(c: DolbyCodec?): Boolean = c != null && isCurrent(c)

/** Where a failed load is reported. */
val PlaybackController.onError get() = controlSink

/** Publishes the playback state once a load ended. */
fun PlaybackController.finish(immediate: Boolean) = updatePlayback(immediate)

val CacheEntry.videoId: String get() = key
val CacheEntry.position: Long get() = timestampMillis
val CacheEntry.options: Boolean get() = active

/** The controller itself hands a loaded video on through [onLoaded]. */
val PlaybackController.listener: PlaybackController get() = this

/** Hands the loaded info, its start position and whether it plays at once to the session. */
fun PlaybackController.onLoaded(info: Any?, position: Long, playWhenReady: Boolean) {
    sessionFactory(info, position, playWhenReady)
}
