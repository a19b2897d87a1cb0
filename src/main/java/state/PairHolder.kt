/*
 * Two mutable slots; the player keeps its sleep timer here (first the SleepMode, second the
 * elapsedRealtime deadline or null).
 */
package state

class PairHolder(@JvmField val kind: Int, @JvmField var first: Any?) {
    @JvmField var second: Any? = null

    /** The sleep-timer sheet's name for first (the SleepMode). */
    val mode: Any?
        get() = first

    /** PlayerCallback's names for first and second. */
    var primary: Any?
        get() = first
        set(value) {
            first = value
        }
    var secondary: Any?
        get() = second
        set(value) {
            second = value
        }
}
