/*
 * A mutable four-slot holder the app keeps under a short name; FeedItemReader fills one per
 * branding entry (original flag, locked-or-voted flag, title, cover time).
 */
package app.socket

class k_2 {
    @JvmField var k: Boolean = false
    @JvmField var l: Boolean = false
    @JvmField var m: Any? = null
    @JvmField var n: Any? = null
}
