/*
 * Two mutable slots; the player keeps its sleep timer here (first the SleepMode, second the
 * elapsedRealtime deadline or null).
 */
package state

class PairHolder(@JvmField val kind: Int, @JvmField var first: Any?) {
    @JvmField var second: Any? = null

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
