/*
 * A four-slot bundle the app keeps under a short package: the content repository fills one with the
 * search service, loader, channel mapper and search API (kind 0), and the search tasks read those
 * slots back.
 */
package common

class SharedState(val kind: Int = 0) {
    @JvmField var first: Any? = null
    @JvmField var second: Any? = null
    @JvmField var third: Any? = null
    @JvmField var fourth: Any? = null
}
