/*
 * The shared feed load of one owner in BrowseService: the listeners waiting for its result, the
 * running task, and a generation that grows with each refresh so only the newest result counts.
 */
package dev.prilaria.tv.content

class FeedState(val owner: Owner) {
    val listeners = ArrayList<(Result<Any?>) -> Unit>()
    var task: CancelableJob? = null
    var generation: Int = 0
}
