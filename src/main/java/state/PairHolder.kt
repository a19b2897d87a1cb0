/*
 * Two mutable slots; the player keeps its sleep timer here (first the SleepMode, second the
 * elapsedRealtime deadline or null).
 */
package state

class PairHolder(@JvmField val kind: Int, @JvmField var first: Any?) {
    @JvmField var second: Any? = null
}
